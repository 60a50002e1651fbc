package com.velverix.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.db.DBUtil;
import com.velverix.enterprisecontact.feedback.FeedBackInfo;
import com.velverix.enterprisecontact.service.GlobalService;
import com.velverix.enterprisecontact.util.FeedbackDao;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.UserPrefs;
import com.velverix.enterprisecontact.view.SwitchButton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Settings from the drawer: logout, password change (old password / SMS code), call-tip switch, permission screen. */
public class SettingsTest extends AppTestBase {

    /**
     * Toast after a successful change by either form; tests wait for it before looking for the
     * login screen.
     */
    private static final String CHANGED = "密码修改成功，请重新登录";
    private static final String NEW_PASSWORD = "xin2025pw";
    private static final String PERM_EDITOR = "miui.intent.action.APP_PERM_EDITOR";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps 设置 in the main screen's drawer and opens the screen it starts. */
    private SettingActivity openSettings(MainActivity main) {
        ((ListView) main.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
        // Drawer row 3 is 设置.
        return Robolectric.buildActivity(SettingActivity.class, expectStarted(SettingActivity.class)).setup().get();
    }

    private ResetPwdActivity openResetPwd(SettingActivity settings) {
        settings.findViewById(R.id.setting_reset_password).performClick();
        return Robolectric.buildActivity(ResetPwdActivity.class, expectStarted(ResetPwdActivity.class)).setup().get();
    }

    /**
     * Fails with "nothing started" instead of a NullPointerException when no intent was started.
     */
    private static Intent expectStarted(Class<?> cls) {
        Intent intent = startedIntent();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The first field is the old password or the SMS code, depending on the form.
     */
    private static void fill(EditText first, String a, EditText newPwd, String b, EditText confirm, String c) {
        first.setText(a);
        newPwd.setText(b);
        confirm.setText(c);
    }

    private void waitForToast(String text) {
        // Server replies arrive on a later loop turn, so the toast is waited for instead of read
        // at once.
        settleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int rows(String table) {
        // Closes the database in finally so each count leaves it as it found it.
        SQLiteDatabase db = DBUtil.getInstance(app).openDB();
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            DBUtil.getInstance(app).closeDB();
        }
    }

    /** After a change the app sends the user to login: the old password fails, the new one logs in. */
    private void assertOnlyNewPasswordLogsIn(Intent loginIntent) {
        // A password change clears the stored auth token.
        assertEquals("", UserPrefs.getAuthToken(app));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        settle();
        submitLogin(login, PHONE, PASSWORD);
        waitForToast("用户名或密码错误");
        // A refused login starts nothing.
        assertNull(startedIntent());
        submitLogin(login, PHONE, NEW_PASSWORD);
        // One-slot array so the lambda can hand the started intent back.
        Intent[] started = new Intent[1];
        settleUntil(() -> (started[0] = startedIntent()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
    }

    private void registerPermissionEditor() {
        // Without a resolver for this action the package manager reports no editor and the app
        // takes the no-editor path.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.miui.securitycenter";
        info.activityInfo.name = "com.miui.permcenter.permissions.AppPermissionsEditorActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PERM_EDITOR), info);
    }

    @Test
    public void logoutCancelKeepsEverythingConfirmWipesAndShowsLogin() {
        MainActivity main = loginAndSync();
        FeedbackDao feedbacks = new FeedbackDao(app);
        FeedBackInfo mine = new FeedBackInfo();
        mine.setUser(1);
        mine.setContent("通讯录很好用");
        mine.setReply_time(String.valueOf(System.currentTimeMillis()));
        feedbacks.saveFeedback(mine);
        SettingActivity settings = openSettings(main);
        // At least one staff row must exist, or the check that logout empties the table would
        // prove nothing.
        int staff = rows("staff");
        assertTrue(staff > 0);

        settings.logoutButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定注销登录吗？", shadowOf(dialog).getMessage().toString());
        // Cancelling must leave data, stored phone and both screens untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(staff, rows("staff"));
        assertEquals(1, feedbacks.countFeedbacks());
        assertEquals(PHONE, UserPrefs.getUserPhone(app));
        assertNull(startedIntent());
        assertFalse(settings.isFinishing() || main.isFinishing());

        settings.logoutButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming empties every table the sync and usage tracking fill.
        for (String table : new String[] {"enterprise", "department", "staff", "staff_department", "common_staff"}) {
            assertEquals(table, 0, rows(table));
        }
        assertEquals("feedback screen's messages", 0, feedbacks.countFeedbacks());
        // The whole cm_preferences file is cleared, not just the token.
        assertTrue(app.getSharedPreferences("cm_preferences", 0).getAll().isEmpty());
        Intent loginIntent = expectStarted(LoginActivity.class);
        assertTrue(settings.isFinishing() && main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        settle();
        assertEquals(View.VISIBLE, login.loginLayout.getVisibility());
        // The phone box starts empty because the stored phone is gone.
        assertEquals("", login.phoneEdit.getText().toString());
        assertNull(startedIntent());
    }

    @Test
    public void changePasswordWithOldOne() {
        MainActivity main = login(PHONE, PASSWORD);
        ResetPwdActivity reset = openResetPwd(openSettings(main));
        fill(reset.oldPwdInput, PASSWORD, reset.newPwdInput, NEW_PASSWORD, reset.confirmPwdInput, NEW_PASSWORD);
        reset.submitPwdButton.performClick();
        waitForToast(CHANGED);
        Intent loginIntent = expectStarted(LoginActivity.class);
        assertTrue(reset.isFinishing() && main.isFinishing());
        assertOnlyNewPasswordLogsIn(loginIntent);
    }

    @Test
    public void oldPasswordFormChecksInputLocallyAndShowsServerRefusal() {
        ResetPwdActivity reset = openResetPwd(openSettings(login(PHONE, PASSWORD)));
        // Each row: old, new, confirm, expected toast. Five characters is below the 6–12 range;
        // the fields are checked in this order, then the match.
        String[][] cases = {
            {"12345", NEW_PASSWORD, NEW_PASSWORD, "请输入6-12位旧密码"},
            {PASSWORD, "12345", "12345", "请输入6-12位新密码"},
            {PASSWORD, NEW_PASSWORD, "12345", "请输入6-12位确认密码"},
            {PASSWORD, NEW_PASSWORD, NEW_PASSWORD + "x", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            fill(reset.oldPwdInput, c[0], reset.newPwdInput, c[1], reset.confirmPwdInput, c[2]);
            reset.submitPwdButton.performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // runAll() returning 0 means the form refused locally and sent no request.
            assertEquals("no request for " + c[3], 0, executor.runAll());
            assertTrue(reset.submitPwdButton.isEnabled());
        }

        fill(reset.oldPwdInput, "wrong-old", reset.newPwdInput, NEW_PASSWORD, reset.confirmPwdInput, NEW_PASSWORD);
        reset.submitPwdButton.performClick();
        // Inputs are disabled while the request is running and enabled again once the refusal
        // arrives.
        assertFalse(reset.oldPwdInput.isEnabled());
        waitForToast("原密码错误");
        assertTrue(reset.oldPwdInput.isEnabled() && reset.newPwdInput.isEnabled()
                && reset.confirmPwdInput.isEnabled() && reset.submitPwdButton.isEnabled());
        assertNull(startedIntent());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void changePasswordBySmsCode() {
        MainActivity main = login(PHONE, PASSWORD);
        ResetPwdActivity reset = openResetPwd(openSettings(main));
        reset.switchModeLink.performClick();
        assertEquals(View.INVISIBLE, reset.oldPwdInput.getVisibility());
        assertEquals(View.GONE, reset.submitPwdButton.getVisibility());
        assertEquals(View.VISIBLE, reset.smsCodeInput.getVisibility());
        assertEquals(View.VISIBLE, reset.smsLayout.getVisibility());
        assertEquals("记得旧密码？用旧密码修改", reset.switchModeLink.getText().toString());

        reset.getCodeButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我们将发送短信验证码到这个号码：" + PHONE, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("验证码已经发送，请注意查收");
        assertFalse(reset.getCodeButton.isEnabled());
        assertEquals(View.VISIBLE, reset.countdownText.getVisibility());
        assertEquals("验证码已发送，60 秒后可重新获取", reset.countdownText.getText().toString());
        // The countdown starts at 60 and ticks down; waiting for 59 shows that ticks use the same
        // wording.
        settleUntil(() -> reset.countdownText.getText().toString().contains("59"));
        assertEquals("验证码已发送，59 秒后可重新获取", reset.countdownText.getText().toString()); // one wording
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);

        fill(reset.smsCodeInput, code, reset.newPwdInput, NEW_PASSWORD, reset.confirmPwdInput, NEW_PASSWORD);
        reset.smsSubmitButton.performClick();
        waitForToast(CHANGED);
        // Stops the countdown so later settling does not keep running its ticks.
        reset.timer.cancel();
        Intent loginIntent = expectStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertOnlyNewPasswordLogsIn(loginIntent);
    }

    @Test
    public void smsFormChecksCodeLengthAndShowsServerRefusalOfWrongCode() {
        ResetPwdActivity reset = openResetPwd(openSettings(login(PHONE, PASSWORD)));
        reset.switchModeLink.performClick();
        reset.getCodeButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("验证码已经发送，请注意查收");
        reset.timer.cancel();
        String code = server.lastSmsCode(PHONE);

        fill(reset.smsCodeInput, "123", reset.newPwdInput, NEW_PASSWORD, reset.confirmPwdInput, NEW_PASSWORD);
        reset.smsSubmitButton.performClick();
        assertEquals("请输入4位短信验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, executor.runAll());

        // Any 4-digit code other than the one the server sent, so the refusal is certain.
        reset.smsCodeInput.setText("0000".equals(code) ? "1111" : "0000");
        reset.smsSubmitButton.performClick();
        assertFalse(reset.smsSubmitButton.isEnabled());
        waitForToast("验证码错误或已失效");
        assertTrue(reset.smsCodeInput.isEnabled() && reset.newPwdInput.isEnabled() && reset.smsSubmitButton.isEnabled());
        assertNull(startedIntent());

        // Switching back also hides the SMS part and its countdown.
        reset.switchModeLink.performClick();
        assertEquals(View.VISIBLE, reset.oldPwdInput.getVisibility());
        assertEquals(View.GONE, reset.smsLayout.getVisibility());
        assertEquals(View.GONE, reset.countdownText.getVisibility());
    }

    /** Presses the switch at xs[0], moves through the rest, releases at the last and lets it settle. */
    private void drag(SwitchButton sw, float... xs) {
        // Events are 300 ms apart at y 30; the UP repeats the last x and time, and one idle second
        // lets the thumb animation finish.
        long down = SystemClock.uptimeMillis();
        int last = xs.length - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            sw.dispatchTouchEvent(MotionEvent.obtain(down, down + 300L * i, action, xs[i], 30, 0));
        }
        sw.dispatchTouchEvent(MotionEvent.obtain(down, down + 300L * last, MotionEvent.ACTION_UP, xs[last], 30, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void callTipSwitchShowsAndStoresTheSetting() {
        SwitchButton sw = Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.setting_call_tip_switch);
        assertTrue("tips on by default", sw.isChecked());
        // Tips on means GlobalService is started when the screen opens.
        assertEquals(GlobalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        sw.performClick();
        // 50 ms in, the switch still reads on; its checked state changes only once the thumb
        // animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue("the thumb still crosses the track", sw.isChecked());
        settleUntil(() -> !sw.isChecked());
        // The stored key is inverted: true means tips are off.
        assertTrue(PreferenceUtil.getBoolean("close_call_tip", app));
        assertNull(shadowOf(app).getNextStartedService());

        sw.performClick();
        settleUntil(sw::isChecked);
        assertFalse(PreferenceUtil.getBoolean("close_call_tip", app));
        assertEquals(GlobalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Thumb centres: off 15, on 45 on the 60 px track. A nudge short of the midpoint goes back on.
        drag(sw, 45, 33);
        assertTrue(sw.isChecked());
        assertFalse(PreferenceUtil.getBoolean("close_call_tip", app));
        sw.performClick();
        settleUntil(() -> !sw.isChecked());
        // Drag 15 to 40 crosses 30, so it turns on and starts the service again.
        drag(sw, 15, 25, 40); // off to past the midpoint
        assertTrue(sw.isChecked());
        assertFalse(PreferenceUtil.getBoolean("close_call_tip", app));
        assertEquals(GlobalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The stored setting is read when the screen is created.
        PreferenceUtil.putBoolean("close_call_tip", true, app);
        SwitchButton again = Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.setting_call_tip_switch);
        assertFalse(again.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void permissionItemAndRowsFollowRomVersion() {
        // With no ROM version set and no editor registered, the permission item is hidden.
        assertEquals(View.GONE, Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.setting_permission_set).getVisibility());
        registerPermissionEditor();

        // V5: float-window row shown; app permissions opens system app details, the other two rows
        // open the editor.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V5");
        View item = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_permission_set);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        PermissionSetActivity perm = Robolectric.buildActivity(PermissionSetActivity.class,
                expectStarted(PermissionSetActivity.class)).setup().get();
        assertEquals(View.VISIBLE, perm.findViewById(R.id.floatWindowLayout).getVisibility());
        perm.findViewById(R.id.appPermissionLayout).performClick();
        Intent details = startedIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        perm.findViewById(R.id.floatWindowLayout).performClick();
        Intent editor = startedIntent();
        assertEquals(PERM_EDITOR, editor.getAction());
        assertEquals(app.getPackageName(), editor.getStringExtra("extra_pkgname"));
        perm.findViewById(R.id.autoStartLayout).performClick();
        assertEquals(PERM_EDITOR, startedIntent().getAction());

        // V6: float-window row hidden; app permissions opens the editor with a hint toast;
        // auto-start opens the named class, spelled as the app spells it.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V6");
        perm = Robolectric.buildActivity(PermissionSetActivity.class).setup().get();
        assertEquals(View.GONE, perm.findViewById(R.id.floatWindowLayout).getVisibility());
        perm.findViewById(R.id.appPermissionLayout).performClick();
        assertEquals(PERM_EDITOR, startedIntent().getAction());
        assertEquals("下滑至“显示悬浮窗”，点击选择“允许”", ShadowToast.getTextOfLatestToast());
        perm.findViewById(R.id.autoStartLayout).performClick();
        assertEquals("com.miui.permcenter.MainAcitivty", startedIntent().getComponent().getClassName());

        // V7: neither row starts anything.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V7");
        perm = Robolectric.buildActivity(PermissionSetActivity.class).setup().get();
        perm.findViewById(R.id.appPermissionLayout).performClick();
        perm.findViewById(R.id.autoStartLayout).performClick();
        assertNull(startedIntent());
    }

    @Test
    public void miuiFirstSyncPromptOpensFloatWindowSettings() {
        registerPermissionEditor();
        // On V6 with an editor, the first sync asks for the float-window permission.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V6");
        loginAndSync();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MIUI系统需要手动开启“悬浮窗”，才可以正常显示来电弹窗。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(PERM_EDITOR, startedIntent().getAction());
        assertEquals("下滑至“显示悬浮窗”，点击选择“允许”", ShadowToast.getTextOfLatestToast());
    }
}
