/*
 * Reacts to messages for SmsLoginActivity. arg1 and arg2 are checked first and what second, so one
 * message can act in both switches. 1000 to 1002 reset the login button, and 1003 saves the phone
 * and token and starts FetchAccessTokenTask. 1004 shows the reset layout, and 1028 and 1029 from
 * UpdatePwdTask open MainActivity and close all activities. 1023 drives the countdown, and 1031
 * fills in a received code and may log in right away.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.LoginByCodeRequest;
import com.velverix.enterprisecontact.util.AppManager;
import com.velverix.enterprisecontact.util.UserPrefs;

@SuppressLint("HandlerLeak")
final class SmsLoginHandler extends Handler
{
    final SmsLoginActivity activity;

    SmsLoginHandler(SmsLoginActivity smsLoginActivity)
    {
        super();
        activity = smsLoginActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // With arg2 -1, arg1 2 shows a toast, sets the send button's progress to 100 and disables
        // it, while arg1 3 only shows a toast. Nothing returns here, so the what switch below
        // still runs.
        switch (message.arg1)
        {
            case 2:
                if (message.arg2 == -1)
                {
                    Toast.makeText(activity.getApplicationContext(), "\u9A8C\u8BC1\u7801\u5DF2\u7ECF\u53D1\u9001\uFF0C\u8BF7\u6CE8\u610F\u67E5\u6536", Toast.LENGTH_SHORT).show();
                    activity.buttonProgress.setProgress(activity.sendCodeButton, 100);
                    activity.sendCodeButton.setEnabled(false);
                }
                break;
            case 3:
                if (message.arg2 == -1)
                {
                    Toast.makeText(activity.getApplicationContext(), "\u9A8C\u8BC1\u7801\u9A8C\u8BC1\u6210\u529F", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        switch (message.what)
        {
            default:
                break;

            // 1000, 1001 and 1002 each show a toast, reset the login button's progress to 0 and
            // re-enable input so the user can retry. 1002 takes its text from loginResponse, which
            // must be non-null.
            case 1000:
                Toast.makeText(activity, "\u62B1\u6B49\uFF0C\u670D\u52A1\u5668\u5F00\u5C0F\u5DEE\u4E86\u3002", Toast.LENGTH_SHORT).show();
                activity.buttonProgress.setProgress(activity.loginButton, 0);
                activity.setInputEnabled(true);
                break;

            case 1001:
                Toast.makeText(activity, "\u7F51\u7EDC\u5F02\u5E38\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8FDE\u63A5\u3002", Toast.LENGTH_SHORT).show();
                activity.buttonProgress.setProgress(activity.loginButton, 0);
                activity.setInputEnabled(true);
                break;

            case 1002:
                Toast.makeText(activity, activity.loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
                activity.buttonProgress.setProgress(activity.loginButton, 0);
                activity.setInputEnabled(true);
                break;

            case 1003:
            {
                // The phone compared is the one typed in the input box. An empty saved phone skips
                // the wipe.
                String phone = activity.phoneInput.getText().toString();
                String savedPhone = UserPrefs.getUserPhone(activity);
                // another user logged in: clear the previous user's local data
                if (!TextUtils.isEmpty(savedPhone) && !phone.equals(savedPhone))
                {
                    // runOnUiThread runs the task at once when called on the UI thread. In that
                    // case the wipe, including PreferenceUtil.clearAll, finishes before the new
                    // phone and token are saved below.
                    activity.runOnUiThread(new LogoutCleanupTask(this));
                }
                UserPrefs.setUserPhone(activity, phone);
                UserPrefs.setAuthToken(activity, activity.loginResponse.getValue());
                (new FetchAccessTokenTask(activity)).execute(new Void[0]);
                break;
            }

            case 1004:
                // Marks the login as complete, switches the inputs to reset mode and shows
                // resetLayout in place of contentLayout. It also invalidates the options menu so
                // it is rebuilt.
                Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show();
                activity.buttonProgress.setProgress(activity.loginButton, 100);
                activity.setResetInputEnabled();
                activity.invalidateOptionsMenu();
                activity.contentLayout.setVisibility(View.GONE);
                activity.resetLayout.setVisibility(View.VISIBLE);
                break;

            case 1005:
            {
                // Clears the stored auth token to an empty string and returns to LoginActivity.
                // This screen is finished so back does not reach it.
                Toast.makeText(activity, "\u767B\u5F55\u5931\u6548\uFF0C\u8BF7\u91CD\u65B0\u767B\u5F55\u3002", Toast.LENGTH_SHORT).show();
                UserPrefs.setAuthToken(activity, "");
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            }

            case 1023:
            {
                // The resource text is formatted with the remaining seconds and rendered as HTML.
                // For example, a tick that takes 0 to -1 sets the text, then cancels the timer,
                // hides the countdown and re-enables the send button and both inputs.
                String countdownText = activity.getResources().getString(R.string.smssdk_receive_msg, new Object[] {
                    Integer.valueOf(activity.countdownSeconds)
                });
                activity.countdownView.setText(Html.fromHtml(countdownText));
                if (activity.countdownSeconds < 0)
                {
                    activity.countdownTimer.cancel();
                    activity.countdownView.setVisibility(View.GONE);
                    activity.buttonProgress.setProgress(activity.sendCodeButton, 0);
                    activity.sendCodeButton.setEnabled(true);
                    activity.codeInput.setEnabled(true);
                    activity.phoneInput.setEnabled(true);
                }
                break;
            }

            case 1028:
            {
                // UpdatePwdTask sends 1028 for any code other than 10000. It shows the server's
                // message and then, as 1029 does, opens MainActivity and finishes every activity
                // through AppManager.
                Toast.makeText(activity, activity.updatePwdResponse.getMessage(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                AppManager.finishAllActivities();
                break;
            }

            case 1029:
            {
                Toast.makeText(activity, "\u6210\u529F\u8BBE\u7F6E\u5BC6\u7801", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                AppManager.finishAllActivities();
                break;
            }

            case 1031:
            {
                // The received code is placed in the input with the cursor at its end. Login
                // starts on its own only when the phone has 11 characters and the code has 4;
                // otherwise the user must continue by hand.
                activity.codeInput.setFocusable(true);
                activity.codeInput.setFocusableInTouchMode(true);
                activity.codeInput.requestFocus();
                activity.codeInput.setText(activity.receivedSmsCode);
                activity.codeInput.setSelection(activity.receivedSmsCode.length());
                String phone = activity.phoneInput.getText().toString();
                if (phone.length() == 11 && activity.receivedSmsCode.length() == 4)
                {
                    activity.buttonProgress.start(activity.loginButton);
                    activity.setInputEnabled(false);
                    LoginByCodeRequest request = new LoginByCodeRequest();
                    request.setTel(phone);
                    request.setCode(activity.receivedSmsCode);
                    // verificationCode is cleared before the code login task starts with this
                    // phone and code.
                    activity.verificationCode = null;
                    (new LoginByCodeTask(activity)).execute(new LoginByCodeRequest[] {
                        request
                    });
                    return;
                }
                break;
            }
        }
    }
}
