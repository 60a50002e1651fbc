package com.velverix.enterprisecontact.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import com.velverix.enterprisecontact.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiServer;

/**
 * Runs the app's own classes under Robolectric against an in-process API server stand-in.
 * AsyncTasks run on a paused executor, so settle() drives background work and the main looper
 * together until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;
    protected PausedExecutorService executor;

    /** A server started separately (-Dapiserver.url=...) is used as it is; else one starts in-process. */
    private static final String EXTERNAL_SERVER = System.getProperty("apiserver.url");

    @Before
    public void startServer() throws Exception {
        // Statics left from a previous test would still point at its database, its trees and its
        // screens, so they are reset first.
        resetStatics();
        if (EXTERNAL_SERVER == null) {
            // Port 0 lets the system pick a free port, and the URL is published under the same
            // property an external server is given.
            server = ApiServer.start(0);
            System.setProperty("apiserver.url", server.url());
        }
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServer() {
        // Tasks still queued are dropped so they never run into the next test.
        executor.shutdownNow();
        if (server != null) {
            server.stop();
            // The property is cleared only when this class set it, so a URL given from outside
            // stays for every test.
            System.clearProperty("apiserver.url");
        }
    }

    /** The app keeps its database helpers and caches in statics, which outlive one test's files. */
    private static void resetStatics() throws Exception {
        String[][] fields = {
            {"com.velverix.enterprisecontact.db.DBUtil", "instance"},
            {"com.velverix.enterprisecontact.db.DBHelper", "instance"},
            {"com.velverix.enterprisecontact.activity.MainActivity", "departmentTrees"},
            {"com.velverix.enterprisecontact.update.UpdateManager", "instance"},
            {"com.velverix.enterprisecontact.util.AppManager", "instance"},
        };
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // All the listed fields are static, so the object passed to set is null.
            field.set(null, null);
        }
        // The stack is final, so it is emptied in place rather than replaced.
        Field stack = Class.forName("com.velverix.enterprisecontact.util.AppManager").getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((java.util.Collection<?>) stack.get(null)).clear();
    }

    /** Runs background tasks and main-looper messages, letting time pass, until cond holds (10 s at most). */
    protected void settleUntil(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Background tasks run first, then the main looper, so results they post are delivered
            // before cond is checked.
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached");
            }
            // Advancing the looper clock fires delayed messages, and the short real sleep lets
            // work outside the executor and looper progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is pending now: background tasks, then the main looper, until both are idle. */
    protected void settle() {
        // Queued messages run first, and the loop repeats while runAll ran anything, because a
        // finished task can post further messages and tasks.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started and not yet taken, or null. */
    protected static Intent startedIntent() {
        // Each call takes the intent off the queue, so a second call returns the next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Seeded user in both enterprises (see stubs/data/apiserver-data.json). */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "zw123456";

    /** Launches the login screen, as the launcher does, and lets its start message run. */
    protected LoginActivity launchLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return login;
    }

    /** Types phone and password into the login form and taps the login button. */
    protected void submitLogin(LoginActivity login, String phone, String password) {
        login.phoneEdit.setText(phone);
        login.passwordEdit.setText(password);
        login.loginButton.performClick();
    }

    /** Logs in through the login screen and opens the main screen that it starts. */
    protected MainActivity login(String phone, String password) {
        LoginActivity login = launchLogin();
        submitLogin(login, phone, password);
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it took, since calling startedIntent() again
        // would not return the same intent.
        settleUntil(() -> (started[0] = startedIntent()) != null);
        return openMain(started[0]);
    }

    protected MainActivity openMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /** Taps the sync header and waits until the sync chain has ended. */
    protected void sync(MainActivity main) {
        main.findViewById(R.id.sync_header).performClick();
        // This waits on the flag MainActivity keeps while syncing, and then settles whatever the
        // end of the chain posted.
        settleUntil(() -> !main.syncing);
        settle();
    }

    /** Logs in as the seeded user and runs a first sync. */
    protected MainActivity loginAndSync() {
        MainActivity main = login(PHONE, PASSWORD);
        sync(main);
        return main;
    }
}
