package com.velverix.enterprisecontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the launcher activity (LoginActivity) under Robolectric against the API
 * server stand-in and leaves a picture of its screen in target/screens/login.png.
 * With -Dlogin=PHONE:PASSWORD it also logs in (printing the toast), and when that succeeds
 * syncs and leaves target/screens/main.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        LoginActivity login = launchLogin();
        String account = System.getProperty("login", "");
        if (account.contains(":")) {
            // The limit of 2 keeps any further ':' as part of the password.
            String[] parts = account.split(":", 2);
            submitLogin(login, parts[0], parts[1]);
            Intent[] started = new Intent[1];
            // The one-element array carries the intent out of the lambda. A successful login
            // starts the main screen, and a failed one only shows a toast, so the wait ends on
            // either.
            settleUntil(() -> (started[0] = startedIntent()) != null || ShadowToast.shownToastCount() > 0);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            if (started[0] != null) {
                MainActivity main = openMain(started[0]);
                sync(main);
                screenshot(main, "main");
            }
        }
        // The login screen is captured last, after any main-screen run.
        screenshot(login, "login");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. A view that has not been laid out has a
        // size of 0, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
