/*
 * Handles UI-thread messages for the password reset screen, driven by CountdownTask ticks,
 * UpdatePwdByCodeTask results and other senders. Every branch reads and writes the activity's
 * package-visible fields and views directly. The failure messages 1000, 1001, 1024 and 1026 reset
 * both submit buttons' progress and re-enable all inputs. Message 1004 starts the password update
 * that matches the chosen mode, and 1005, 1025 and 1027 clear the auth token and return to
 * LoginActivity. Message 1023 redraws the countdown and 1031 fills in a received SMS code.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.UpdatePwdByCodeRequest;
import com.velverix.enterprisecontact.data.UpdatePwdByPwdRequest;
import com.velverix.enterprisecontact.util.AppManager;
import com.velverix.enterprisecontact.util.Sha1Digest;
import com.velverix.enterprisecontact.util.UserPrefs;

@SuppressLint("HandlerLeak")
final class ResetPwdHandler extends Handler {

    final ResetPwdActivity activity;

    ResetPwdHandler(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(android.os.Message msg) {
        // arg1 holds a type and arg2 an Activity result code. This check runs before the switch
        // for every message. Empty messages carry 0 in both and RESULT_OK is -1, so only a message
        // built with those args can reach it.
        int type = msg.arg1;
        int result = msg.arg2;
        UpdatePwdByCodeRequest updatePwdByCodeRequest;
        UpdatePwdByPwdRequest updatePwdByPwdRequest;

        // 验证码发送成功
        if (result == Activity.RESULT_OK && type == 2) {
            Toast.makeText(this.activity.getApplicationContext(), "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
            // Progress 100 marks the send as done. The get-code button then stays disabled until
            // the countdown ends in case 1023.
            this.activity.progressHelper.setProgress(this.activity.getCodeButton, 100);
            this.activity.getCodeButton.setEnabled(false);// 关闭按钮
        }

        switch (msg.what) {
            // Server failure: both submit buttons go back to progress 0 and every input is
            // re-enabled so the user can retry.
            case 1000:
                Toast.makeText(this.activity, "抱歉，服务器开小差了。", Toast.LENGTH_SHORT).show();
                activity.progressHelper.setProgress(activity.submitPwdButton, 0);
                activity.progressHelper.setProgress(activity.smsSubmitButton, 0);
                this.activity.oldPwdInput.setEnabled(true);
                this.activity.newPwdInput.setEnabled(true);
                this.activity.confirmPwdInput.setEnabled(true);
                this.activity.smsCodeInput.setEnabled(true);
                this.activity.submitPwdButton.setEnabled(true);
                this.activity.smsSubmitButton.setEnabled(true);
                break;
            // Same reset as 1000; only the toast text differs.
            case 1001: // 请求失败
                Toast.makeText(this.activity, "网络异常，请检查网络连接。", Toast.LENGTH_SHORT).show();
                activity.progressHelper.setProgress(activity.submitPwdButton, 0);
                activity.progressHelper.setProgress(activity.smsSubmitButton, 0);
                this.activity.oldPwdInput.setEnabled(true);
                this.activity.newPwdInput.setEnabled(true);
                this.activity.confirmPwdInput.setEnabled(true);
                this.activity.smsCodeInput.setEnabled(true);
                this.activity.submitPwdButton.setEnabled(true);
                this.activity.smsSubmitButton.setEnabled(true);
                break;
            case 1004:
                // usingSmsReset picks the flow. SMS mode sends the phone, the SMS code and the new
                // password digest. Password mode sends digests of both the old and the new
                // password.
                if (this.activity.usingSmsReset) {
                    updatePwdByCodeRequest = new UpdatePwdByCodeRequest();
                    updatePwdByCodeRequest.setTel(UserPrefs.getUserPhone(this.activity));
                    updatePwdByCodeRequest.setCode(this.activity.smsCode);
                    // Passwords go through Sha1Digest.digest of their default-charset bytes, and
                    // only the digest is put into the request.
                    updatePwdByCodeRequest.setNewPassWord(new Sha1Digest().digest(this.activity.newPassword.getBytes()));
                    // That task stores its reply in activity.response and answers with 1001, 1026
                    // or 1027.
                    new UpdatePwdByCodeTask(this.activity).execute(updatePwdByCodeRequest);
                } else {
                    updatePwdByPwdRequest = new UpdatePwdByPwdRequest();
                    updatePwdByPwdRequest.setTel(UserPrefs.getUserPhone(this.activity));
                    updatePwdByPwdRequest.setPassWord(new Sha1Digest().digest(this.activity.oldPassword.getBytes()));
                    updatePwdByPwdRequest.setNewPassWord(new Sha1Digest().digest(this.activity.newPassword.getBytes()));
                    new UpdatePwdByPwdTask(this.activity).execute(new UpdatePwdByPwdRequest[] { updatePwdByPwdRequest });
                }
                break;
            case 1005:
                // Session lost: the auth token is blanked and the login screen is started, then
                // all activities are finished and the app exit routine runs.
                Toast.makeText(this.activity, "登录失效，请重新登录。", Toast.LENGTH_SHORT).show();
                UserPrefs.setAuthToken(this.activity, "");
                Intent intent = new Intent(this.activity, LoginActivity.class);
                this.activity.startActivity(intent);
                AppManager.finishAllActivities();
                AppManager.getInstance().AppExit(activity);
                break;
            case 1023: // 倒计时轮询
                // Formats the countdown string resource with the current seconds and parses it
                // with Html.fromHtml.
                String text = this.activity.getResources().getString(R.string.countdown, this.activity.countdownSeconds);
                this.activity.countdownText.setText(Html.fromHtml(text));
                // 倒计时结束
                if (this.activity.countdownSeconds < 0) {
                    // The check comes after the redraw, so -1 is drawn and then hidden at once.
                    // Starting from 60, the countdown stops on the 61st tick.
                    this.activity.countingDown = false;
                    this.activity.timer.cancel();// 取消倒计时线程
                    this.activity.countdownText.setVisibility(View.GONE);
                    this.activity.progressHelper.setProgress(this.activity.getCodeButton, 0);
                    // Allows requesting a new code and re-enables the SMS-mode inputs. oldPwdInput
                    // and the submit buttons are left as they are.
                    this.activity.getCodeButton.setEnabled(true);
                    this.activity.smsCodeInput.setEnabled(true);
                    this.activity.newPwdInput.setEnabled(true);
                    this.activity.confirmPwdInput.setEnabled(true);
                }
                break;
            case 1024:
            case 1026:
                // Shows the server's own message. UpdatePwdByCodeTask sets response before it
                // posts 1026, so response is non-null for that message.
                Toast.makeText(this.activity, this.activity.response.getMessage(), Toast.LENGTH_SHORT).show();
                activity.progressHelper.setProgress(activity.submitPwdButton, 0);
                activity.progressHelper.setProgress(activity.smsSubmitButton, 0);
                this.activity.oldPwdInput.setEnabled(true);
                this.activity.newPwdInput.setEnabled(true);
                this.activity.confirmPwdInput.setEnabled(true);
                this.activity.smsCodeInput.setEnabled(true);
                this.activity.submitPwdButton.setEnabled(true);
                this.activity.smsSubmitButton.setEnabled(true);
                break;
            case 1025:
            case 1027:
                // Password changed: as in 1005, the auth token is cleared and the user goes back
                // to login.
                Toast.makeText(this.activity, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                UserPrefs.setAuthToken(this.activity, "");
                Intent intent2 = new Intent(this.activity, LoginActivity.class);
                this.activity.startActivity(intent2);
                AppManager.finishAllActivities();
                AppManager.getInstance().AppExit(activity);
                break;
            case 1031:
                // 将 receivedSmsCode 填入验证码输入框
                this.activity.smsCodeInput.setFocusable(true);
                this.activity.smsCodeInput.setFocusableInTouchMode(true);
                this.activity.smsCodeInput.requestFocus();
                this.activity.smsCodeInput.setText(this.activity.receivedSmsCode);
                // Puts the cursor after the filled code. receivedSmsCode must be non-null here
                // because its length is read.
                this.activity.smsCodeInput.setSelection(this.activity.receivedSmsCode.length());
                break;
        }
    }
}
