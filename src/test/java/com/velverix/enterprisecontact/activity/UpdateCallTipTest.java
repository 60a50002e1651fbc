package com.velverix.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.service.GlobalService;
import com.velverix.enterprisecontact.update.DownloadHelper;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.view.DraggableWindowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 11: the update check (automatic and from the drawer) and the incoming-call popup. */
public class UpdateCallTipTest extends AppTestBase {

    private static final String UPDATE_TITLE = "软件版本更新";

    /** Waits until a showing alert dialog with this title, not one of those given, is the latest. */
    private AlertDialog awaitDialog(String title, Dialog... old) {
        // The one-element array carries the matching dialog out of the lambda.
        AlertDialog[] found = new AlertDialog[1];
        settleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog can still be an earlier one with the same title. Skipping the ones
            // passed in makes the wait hold out for a new dialog.
            for (Dialog o : old) {
                if (d == o) {
                    return false;
                }
            }
            // The assignment is always non-null here, so it only records the match.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))
                    && (found[0] = d) != null;
        });
        return found[0];
    }

    /** Lets a check run to its end (the server answers in milliseconds) and asserts no update dialog came. */
    private void assertQuiet(int dialogsBefore) {
        // No event marks a check that ended without a dialog, so a fixed 1.5 s of wall-clock time
        // is let pass.
        long end = System.currentTimeMillis() + 1500;
        settleUntil(() -> System.currentTimeMillis() > end);
        // Only dialogs shown after dialogsBefore are checked, so dialogs left from earlier checks
        // do not count.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(dialogsBefore, ShadowDialog.getShownDialogs().size())) {
            assertFalse("update dialog shown", d.isShowing() && UPDATE_TITLE.equals(String.valueOf(shadowOf(d).getTitle())));
        }
    }

    private void tapUpdateInDrawer(MainActivity main) {
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        // Position 0 of the drawer menu is the update entry.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The click's consequences run only once the looper is settled.
        settle();
    }

    @Test
    public void newVersionDownloadsOnceStorageIsMountedAndClosesWhenDone() {
        // Storage starts unmounted, so the first accept takes the SD-card error path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity main = login(PHONE, PASSWORD);
        AlertDialog first = awaitDialog(UPDATE_TITLE);                      // automatic check
        String message = String.valueOf(shadowOf(first).getMessage());
        assertTrue(message, message.contains("企业通讯录 1.0.2") && message.contains("修复部门排序问题"));
        assertEquals("不再提示", first.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(first, DialogInterface.BUTTON_POSITIVE);
        assertEquals("无法下载安装文件，请检查SD卡是否挂载", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tapUpdateInDrawer(main);                                             // 应用更新
        // The first dialog is excluded because it carries the same title.
        press(awaitDialog(UPDATE_TITLE, first), DialogInterface.BUTTON_POSITIVE);
        AlertDialog download = awaitDialog("正在下载新版本");
        assertNotNull(download.findViewById(R.id.progress_progressbar_caculate));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The app keeps the download id in "cm_preferences" under "downloadId". Here -1 means
        // nothing was stored.
        long id = main.getSharedPreferences("cm_preferences", Context.MODE_PRIVATE).getLong("downloadId", -1);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(server.url() + "/appstore/v1/files/0_90", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/qzyd/update/企业通讯录_1.0.2.tmp"));

        // Robolectric's DownloadManager sends no change notice, so the test sends one itself on
        // DOWNLOADS_URI for the app to read the failed status.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);       // the download fails
        main.getContentResolver().notifyChange(DownloadHelper.DOWNLOADS_URI, null);
        settle();
        assertFalse(download.isShowing());
        assertEquals("下载安装文件失败", ShadowToast.getTextOfLatestToast());
        tapUpdateInDrawer(main);                                             // and is tried again
        press(awaitDialog(UPDATE_TITLE, first), DialogInterface.BUTTON_POSITIVE);
        download = awaitDialog("正在下载新版本", download);
        assertTrue(download.isShowing());
        // The retry enqueued a new request, so the id is read again; the completion broadcast must
        // carry this new id.
        id = main.getSharedPreferences("cm_preferences", Context.MODE_PRIVATE).getLong("downloadId", -1);

        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();                                                            // one receiver: no second unregister
        assertFalse(download.isShowing());
    }

    @Test
    public void laterClosesAndIgnoredVersionStaysQuietUntilANewerOne() {
        // Killed pids are recorded across tests, so they are cleared for wasKilled to reflect this
        // test only.
        ShadowProcess.clearKilledProcesses();
        MainActivity main = login(PHONE, PASSWORD);
        AlertDialog first = awaitDialog(UPDATE_TITLE);
        // The intent is kept so the main screen can be launched afresh, and each launch runs the
        // automatic check again.
        Intent mainIntent = main.getIntent();
        press(first, DialogInterface.BUTTON_NEGATIVE);                       // 下次更新
        assertFalse(first.isShowing());
        // "Later" on an optional update only closes the dialog: the activity stays and the process
        // lives.
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        openMain(mainIntent);                                                // asks again
        AlertDialog second = awaitDialog(UPDATE_TITLE, first);
        press(second, DialogInterface.BUTTON_NEUTRAL);                       // 不再提示
        assertFalse(second.isShowing());
        // Ignoring stores the offered version code, which is 2.
        assertEquals(2, PreferenceUtil.getInt("key_pref_ignore_version", main));

        // The count is taken before the third launch, so assertQuiet sees only that launch's
        // dialogs.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity third = openMain(mainIntent);
        assertQuiet(shown);

        tapUpdateInDrawer(third);                                            // forced: still offered
        AlertDialog forced = awaitDialog(UPDATE_TITLE, first, second);
        // A check started from the drawer ignores the ignore setting and hides the ignore button.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(forced, DialogInterface.BUTTON_NEGATIVE);

        // The arguments are code, name, force flag and minimum code. Code 3 exceeds the ignored 2,
        // so the ignore no longer applies.
        server.setVersion(3, "1.0.3", 0, 0);                                 // newer than the ignored one
        openMain(mainIntent);
        AlertDialog newer = awaitDialog(UPDATE_TITLE, first, second, forced);
        assertTrue(String.valueOf(shadowOf(newer).getMessage()).contains("1.0.3"));
    }

    @Test
    public void forcedCheckReportsLatestVersionAndServerDown() {
        // The app does not treat code 1 as newer, so no update is offered.
        server.setVersion(1, "1.0.1", 0, 0);
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity main = login(PHONE, PASSWORD);
        assertQuiet(shown);                                                  // automatic: nothing to say

        tapUpdateInDrawer(main);
        AlertDialog latest = awaitDialog("系统提示");
        assertEquals("您当前已经是最新版本", String.valueOf(shadowOf(latest).getMessage()));
        press(latest, DialogInterface.BUTTON_POSITIVE);

        // With the server down, the automatic check stays silent and only the drawer check reports
        // the failure.
        server.stop();
        shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = openMain(main.getIntent());
        assertQuiet(shown);                                                  // automatic: silent when down
        tapUpdateInDrawer(again);
        // The dialog from before is excluded because it shares the title "系统提示".
        AlertDialog down = awaitDialog("系统提示", latest);
        assertEquals("无法获取版本更新信息", String.valueOf(shadowOf(down).getMessage()));
    }

    @Test
    public void forcedUpdateIgnoresTheIgnoreAndLaterExits() {
        ShadowProcess.clearKilledProcesses();
        Context app = RuntimeEnvironment.getApplication();
        // The ignore is preset for version 2, so the dialog can only appear through the force
        // flag.
        PreferenceUtil.putInt("key_pref_ignore_version", 2, app);
        PreferenceUtil.putBoolean("pref_is_ignore", true, app);
        server.setVersion(2, "1.0.2", 1, 0);                                 // ForceUpdate 1
        MainActivity main = login(PHONE, PASSWORD);
        AlertDialog update = awaitDialog(UPDATE_TITLE);
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(update, DialogInterface.BUTTON_NEGATIVE);
        // A forced update refused finishes the activity and kills the process. ShadowProcess
        // records the kill instead of killing.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        // The force flag is off, but the app's code is below the minimum of 2, so the update is
        // still required.
        server.setVersion(2, "1.0.2", 0, 2);                                 // versions below 2 must update
        MainActivity again = openMain(main.getIntent());
        AlertDialog required = awaitDialog(UPDATE_TITLE, update);
        assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(required, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }

    // ---------------------------------------------------------------- incoming-call popup

    private static Intent assertServiceStarted() {
        // This consumes the next started-service intent from the queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GlobalService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The service the main screen started, created as the system would. */
    private GlobalService startedService() {
        // Robolectric does not run started services, so the service is built from the started
        // intent with onCreate and onStartCommand(flags 0, startId 1).
        return Robolectric.buildService(GlobalService.class, assertServiceStarted()).create().startCommand(0, 1).get();
    }

    private static void ring(GlobalService service, int state, String number) {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the new state and number on to the service's call-state listener.
        shadowOf(tm).setCallState(state, number);
    }

    /** The call-tip popup among the windows, or null. */
    private static View popup(GlobalService service) {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The popup is the DraggableWindowLayout added to the window manager; once it is removed,
        // null comes back.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof DraggableWindowLayout) {
                return v;
            }
        }
        return null;
    }

    private static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingStaffNumberShowsPopupUntilCallEnds() {
        // Sync fills the staff directory, so the ringing numbers can be found in it.
        loginAndSync();
        GlobalService service = startedService();

        ring(service, TelephonyManager.CALL_STATE_RINGING, "13900000011");
        settle();
        View popup = popup(service);
        assertNotNull(popup);
        assertEquals("姓名：周杰", text(popup, R.id.dialog_name_text_view));
        assertEquals("13900000011", text(popup, R.id.dialog_phone_text_view));
        assertEquals("部门：华南分拨中心", text(popup, R.id.dialog_department_text_view));
        assertEquals("企业：云帆物流集团", text(popup, R.id.dialog_enterprise_text_view));

        ring(service, TelephonyManager.CALL_STATE_IDLE, "");
        settle();
        assertNull(popup(service));

        ring(service, TelephonyManager.CALL_STATE_RINGING, "13800000007");
        settle();
        popup = popup(service);
        assertEquals("姓名：孙磊", text(popup, R.id.dialog_name_text_view));
        // Closing by the button removes the popup before the call ends. The later IDLE must then
        // leave no popup and must not fail.
        popup.findViewById(R.id.close_dialog_button).performClick();
        settle();
        assertNull(popup(service));
        ring(service, TelephonyManager.CALL_STATE_IDLE, "");             // the call ends after the close
        settle();
        assertNull(popup(service));

        // A number not in the synced directory gets no popup.
        ring(service, TelephonyManager.CALL_STATE_RINGING, "13712345678"); // not a staff member
        settle();
        assertNull(popup(service));
    }

    @Test
    public void settingsSwitchTurnsThePopupOffAndOn() {
        MainActivity main = loginAndSync();
        GlobalService service = startedService();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        View tipSwitch = settings.findViewById(R.id.setting_call_tip_switch);

        tipSwitch.performClick();                                            // off
        // The test waits until the switch has stored close_call_tip before ringing.
        settleUntil(() -> PreferenceUtil.getBoolean("close_call_tip", main));
        ring(service, TelephonyManager.CALL_STATE_RINGING, "13900000011");
        settle();
        assertNull(popup(service));
        ring(service, TelephonyManager.CALL_STATE_IDLE, "");

        // Earlier starts are cleared, so assertServiceStarted sees only the start made by
        // switching on.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        tipSwitch.performClick();                                            // on again: starts the service
        settleUntil(() -> !PreferenceUtil.getBoolean("close_call_tip", main));
        // Because the same instance is kept, the earlier `service` is still the one that shows the
        // popup.
        assertServiceStarted();                                              // already running: same instance
        ring(service, TelephonyManager.CALL_STATE_RINGING, "13900000011");
        settle();
        assertNotNull(popup(service));
        ring(service, TelephonyManager.CALL_STATE_IDLE, "");
        settle();
    }
}
