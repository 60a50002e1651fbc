/*
 * Exchanges the saved auth token for an access token on a background thread and reports the
 * outcome to MainActivity's syncHandler. fetchAccessToken builds the URL from the stored auth
 * token, sends an HTTP GET and parses the JSON reply; any exception is logged and gives null.
 * onPostExecute runs on the UI thread: null sends 1001, code 10000 stores the token and sends
 * 1004, and any other code sends 1005.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.data.LoginResponse;
import com.velverix.enterprisecontact.util.ApiUrls;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

final class AccessTokenTask extends AsyncTask {

	final MainActivity activity;

	AccessTokenTask(MainActivity activity) {
		this.activity = activity;
	}

	private LoginResponse fetchAccessToken() {
		LoginResponse accessTokenResponse = null;
		try {
			String url = ApiUrls.authtokenToAccessTokenUrl(UserPrefs.getAuthToken(this.activity));
			String responseJson = HttpUtil.httpGet(url);
			// An empty body leaves the result null, so onPostExecute reports it the same way as a
			// thrown exception (1001).
			if (!(TextUtils.isEmpty(responseJson)))
				accessTokenResponse = JSON.parseObject(responseJson, LoginResponse.class);

		} catch (Exception e) {
			LogUtil.logWithContext(this.activity, "AsyncGetAccesstokenByPwd e = " + e.toString());
		}
		return accessTokenResponse;
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		return fetchAccessToken();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		LoginResponse accessTokenResponse = (LoginResponse) obj;
		if (accessTokenResponse == null) {
			// 网络异常
			this.activity.syncHandler.sendEmptyMessage(1001);
		} else if (accessTokenResponse.getCode() == 10000) {
			// 保存AccessToken
			UserPrefs.setAccessToken(activity, accessTokenResponse.getValue());
			// 获取AccessToken成功
			this.activity.syncHandler.sendEmptyMessage(1004);
		} else {
			// 获取AccessToken返回错误码
			this.activity.syncHandler.sendEmptyMessage(1005);
		}
		super.onPostExecute(accessTokenResponse);
	}
}
