/*
 * Reacts to the login screen's status messages by their what code. Code 999 chooses between
 * showing the login form and going straight to MainActivity, depending on whether an auth token is
 * saved. Codes 1000 to 1002 show a toast, reset the login button progress to 0 and re-enable the
 * form. Code 1003 stores the phone and auth token and opens MainActivity; other codes are ignored.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.db.EnterpriseDao;
import com.velverix.enterprisecontact.db.FeedBackDao;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

@SuppressLint("HandlerLeak")
final class LoginHandler extends Handler {
	final LoginActivity activity;

	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// 自动登录
		case 999:
			// Any non-empty stored token counts as logged in; it is not checked with the server
			// here.
			if (TextUtils.isEmpty(UserPrefs.getAuthToken(activity)))
				activity.showLoginForm();
			else {
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		// 服务器内部错误
		case 1000:
			Toast.makeText(activity, "抱歉，服务器开小差了。", Toast.LENGTH_SHORT).show();
			activity.progressHelper.setProgress(activity.loginButton, 0);
			activity.setFormEnabled(true);
			break;
		// 网络异常
		case 1001:
			Toast.makeText(activity, "网络异常，请检查网络连接。", Toast.LENGTH_SHORT).show();
			activity.progressHelper.setProgress(activity.loginButton, 0);
			activity.setFormEnabled(true);
			break;
		// 登录失败
		case 1002:
			// Shows the server's message from loginResponse, which has to be set before 1002 is
			// sent.
			Toast.makeText(activity, activity.loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
			activity.progressHelper.setProgress(activity.loginButton, 0);
			activity.setFormEnabled(true);
			break;
		// 登录成功
		case 1003:
			String userPhoneNew = activity.phoneEdit.getText().toString();
			String userPhoneOld = UserPrefs.getUserPhone(activity);
			// Clearing happens only when a previous phone exists and differs; a first login with
			// no stored phone, or a repeat login with the same number, keeps the data.
			if (!TextUtils.isEmpty(userPhoneOld) && !(userPhoneNew.equals(userPhoneOld))) {
				// 清空之前用户的数据
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new EnterpriseDao(activity);
						EnterpriseDao.clearAllTables();
						new FeedBackDao(activity).clearFeedBacks();
						PreferenceUtil.clearAll(activity);
					}
				});
			}
			UserPrefs.setUserPhone(activity, userPhoneNew);
			UserPrefs.setAuthToken(activity, activity.loginResponse.getValue());
			Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
			activity.finish();
			activity.progressHelper.setProgress(activity.loginButton, 100);
			break;
		}
	}
}
