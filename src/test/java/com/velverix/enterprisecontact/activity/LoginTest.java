package com.velverix.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.db.DBUtil;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.Sha1Digest;
import com.velverix.enterprisecontact.util.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private static final String SMS_PHONE = "13800000003"; // 王强: no password, SMS login only

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void passwordLoginStoresTokenAndOpensMain() {
        LoginActivity login = launchLogin();
        assertEquals(View.VISIBLE, login.loginLayout.getVisibility());
        submitLogin(login, PHONE, PASSWORD);
        Intent[] started = new Intent[1];
        // The lambda can only write into an array; the intent is caught the moment one is started.
        settleUntil(() -> (started[0] = startedIntent()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(PHONE, UserPrefs.getUserPhone(app));
        assertFalse(UserPrefs.getAuthToken(app).isEmpty());
    }

    @Test
    public void passwordLoginFailuresShowMessageAndUnlockForm() {
        LoginActivity login = launchLogin();
        submitLogin(login, PHONE, "wrong999");
        // The button stays disabled while the request runs; its re-enabling marks the end of the
        // attempt.
        assertFalse(login.loginButton.isEnabled());
        settleUntil(() -> login.loginButton.isEnabled());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.phoneEdit.isEnabled() && login.passwordEdit.isEnabled());
        assertNull(startedIntent());

        server.stop(); // no server: the network error toast, the form usable again
        submitLogin(login, PHONE, PASSWORD);
        settleUntil(() -> login.loginButton.isEnabled());
        assertEquals("网络异常，请检查网络连接。", ShadowToast.getTextOfLatestToast());
        assertNull(startedIntent());
        // A failed login leaves the stored token empty.
        assertEquals("", UserPrefs.getAuthToken(app));
    }

    @Test
    public void passwordLoginInputChecksSendNoRequest() {
        LoginActivity login = launchLogin();
        // Ten digits are rejected before any request is made.
        submitLogin(login, "1380000000", PASSWORD);
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginButton.isEnabled());
        // Five characters, one short of the 6 to 12 allowed.
        submitLogin(login, PHONE, "zw123");
        assertEquals("请输入6-12位密码", ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginButton.isEnabled());
        // Nothing was queued for the background, so neither check reached the server.
        assertEquals(0, executor.runAll());
        settle();
        assertNull(startedIntent());
    }

    @Test
    public void autoLoginWithStoredTokenOnly() {
        LoginActivity login = launchLogin();
        assertEquals(View.VISIBLE, login.loginLayout.getVisibility());
        assertNull(startedIntent());
        // The form screen is finished so that the next launch starts on its own.
        login.finish();

        // A stored token alone is enough: the form is never shown and main opens straight away.
        UserPrefs.setAuthToken(app, "stored-token");
        LoginActivity again = launchLogin();
        Intent intent = startedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(again.isFinishing());
        // The form is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, again.loginLayout.getVisibility());
    }

    @Test
    public void smsLoginThenSetPassword() throws Exception {
        SmsLoginActivity sms = smsLoggedIn(SMS_PHONE);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sms.contentLayout.getVisibility());
        assertEquals(View.VISIBLE, sms.resetLayout.getVisibility());
        // onCreateOptionsMenu is called by hand on a RoboMenu so that the item's visibility can be
        // read.
        RoboMenu menu = new RoboMenu(sms); // the activity's menu as the action bar builds it
        sms.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_finish).isVisible());

        sms.newPassword.setText("wq2025");
        sms.confirmPassword.setText("wq2025");
        sms.resetButton.performClick();
        Intent[] started = new Intent[1];
        settleUntil(() -> (started[0] = startedIntent()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("成功设置密码", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());
        // This is asked of the server directly: the new password now logs in.
        assertEquals(10000, passwordLoginCode(SMS_PHONE, "wq2025"));
    }

    @Test
    public void smsLoginSkipOpensMain() {
        SmsLoginActivity sms = smsLoggedIn(SMS_PHONE);
        shadowOf(sms).clickMenuItem(R.id.action_finish);
        Intent intent = startedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void smsCodeRequestCountdownAndWrongCode() {
        SmsLoginActivity sms = smsScreen(SMS_PHONE);
        requestCode(sms);
        assertEquals(View.VISIBLE, sms.countdownView.getVisibility());
        assertEquals("验证码已发送，60 秒后可重新获取", sms.countdownView.getText().toString());
        // Waits for one real tick of the countdown.
        settleUntil(() -> sms.countdownView.getText().toString().contains("59"));
        assertEquals("验证码已发送，59 秒后可重新获取", sms.countdownView.getText().toString()); // one wording
        // Setting the counter to 0 skips the rest of the minute; the next tick is the last.
        sms.countdownSeconds = 0; // the last tick: the button is usable again, the hint goes
        settleUntil(() -> sms.sendCodeButton.isEnabled());
        assertEquals(View.GONE, sms.countdownView.getVisibility());

        String code = server.lastSmsCode(SMS_PHONE);
        // Any code other than the issued one works here: 1111 if the server happened to issue
        // 0000.
        sms.codeInput.setText(code.equals("0000") ? "1111" : "0000");
        sms.loginButton.performClick();
        assertFalse(sms.loginButton.isEnabled());
        settleUntil(() -> sms.loginButton.isEnabled());
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.phoneInput.isEnabled() && sms.codeInput.isEnabled());
        assertEquals(View.GONE, sms.resetLayout.getVisibility());
        // A wrong code stores no token.
        assertEquals("", UserPrefs.getAuthToken(app));
    }

    @Test
    public void smsInputChecksSendNoRequest() {
        SmsLoginActivity sms = smsScreen("1380000000");
        sms.sendCodeButton.performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        // An invalid phone never gets as far as the confirm dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sms.phoneInput.setText(SMS_PHONE);
        sms.codeInput.setText("123");
        sms.loginButton.performClick();
        // Three digits were entered; four are required.
        assertEquals("请输入4位短信验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.loginButton.isEnabled());
        assertEquals(0, executor.runAll());
        // The server issued no code for this phone.
        assertNull(server.lastSmsCode(SMS_PHONE));

        SmsLoginActivity reset = smsLoggedIn(SMS_PHONE);
        reset.newPassword.setText("wq2025");
        reset.confirmPassword.setText("wq2026");
        reset.resetButton.performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // These two still differ, yet the length message shows: the confirm length is checked
        // before the match.
        reset.confirmPassword.setText("wq20");
        reset.resetButton.performClick();
        assertEquals("请输入6-12位确认密码", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.resetButton.isEnabled());
        settle();
        assertNull(startedIntent());
    }

    @Test
    public void passwordLoginAsAnotherPhoneWipesLocalData() {
        loginAndSync();
        assertTrue(rows("staff") > 0);
        // An empty token stands for an expired one, so the next login goes through the form.
        UserPrefs.setAuthToken(app, ""); // the token expired: back to the login form

        // Logging in again with the same phone keeps the synced data.
        login(PHONE, PASSWORD); // the same phone keeps its data
        assertTrue(rows("staff") > 0);
        UserPrefs.setAuthToken(app, "");

        // With a different phone, the staff and enterprise tables are emptied.
        login("13800000002", "lina2024");
        assertEquals(0, rows("staff"));
        assertEquals(0, rows("enterprise"));
        assertEquals("13800000002", UserPrefs.getUserPhone(app));
        assertFalse(UserPrefs.getAuthToken(app).isEmpty());
    }

    @Test
    public void smsLoginAsAnotherPhoneWipesLocalData() {
        loginAndSync();
        assertTrue(rows("department") > 0);
        smsLoggedIn(SMS_PHONE);
        assertEquals(0, rows("staff"));
        assertEquals(0, rows("department"));
        assertEquals(SMS_PHONE, UserPrefs.getUserPhone(app));
        // SMS login is checked through the access token, not the auth token that password login
        // stores.
        assertFalse(UserPrefs.getAccessToken(app).isEmpty());
    }

    /** Opens SMS login from the login screen's link, with the phone typed there. */
    private SmsLoginActivity smsScreen(String phone) {
        LoginActivity login = launchLogin();
        login.phoneEdit.setText(phone);
        login.smsLoginLink.performClick();
        Intent intent = startedIntent();
        assertEquals(SmsLoginActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the phone typed on the login screen arrives as the
        // link passed it.
        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class, intent).setup().get();
        settle();
        assertEquals(phone, sms.phoneInput.getText().toString());
        return sms;
    }

    /** Taps "get code", checks the confirm dialog and confirms it. */
    private void requestCode(SmsLoginActivity sms) {
        sms.sendCodeButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The dialog names the phone the code will go to.
        assertEquals("我们将发送短信验证码到这个号码：" + sms.phoneInput.getText(),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the request; the button stays disabled for the countdown.
        settle();
        assertEquals("验证码已经发送，请注意查收", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.sendCodeButton.isEnabled());
    }

    /** SMS login with the code the server issued, up to the new-password form. */
    private SmsLoginActivity smsLoggedIn(String phone) {
        SmsLoginActivity sms = smsScreen(phone);
        requestCode(sms);
        // Uses the code the server actually issued for this phone.
        sms.codeInput.setText(server.lastSmsCode(phone));
        sms.loginButton.performClick();
        // The new-password form appearing marks a successful SMS login.
        settleUntil(() -> sms.resetLayout.getVisibility() == View.VISIBLE);
        return sms;
    }

    private int rows(String table) {
        SQLiteDatabase db = DBUtil.getInstance(app).openDB();
        // The count is read from the single row of count(*). Closing in finally frees the database
        // even when the query fails.
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            DBUtil.getInstance(app).closeDB();
        }
    }

    /** The server's reply code to a password login (10000 when the password is set). */
    private int passwordLoginCode(String phone, String password) throws Exception {
        // The password goes to the server as its Sha1Digest, not as typed.
        String sha1 = new Sha1Digest().digest(password.getBytes());
        String reply = HttpUtil.httpGet(server.url() + "/ecauth/v1/getauthtoken?adname=" + phone + "&password=" + sha1);
        return JSON.parseObject(reply).getIntValue("code");
    }
}
