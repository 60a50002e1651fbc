/*
 * Swaps the stored auth token for an access token off the UI thread and reports the outcome to the
 * SMS login activity's handler. doInBackground builds the URL from the auth token, runs an HTTP
 * GET and parses the JSON into a LoginResponse. onPostExecute runs on the UI thread and picks the
 * message: 1001 when there is no response, 1004 when the code is 10000, and 1005 for any other
 * code.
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

final class FetchAccessTokenTask extends AsyncTask<Void, Void, LoginResponse> {

    final SmsLoginActivity activity;

    FetchAccessTokenTask(SmsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final LoginResponse doInBackground(Void... params) {
        return fetchAccessToken();
    }

    @Override
    protected final void onPostExecute(LoginResponse result) {
        LoginResponse response = result;
        if (null == response) {
            this.activity.handler.sendEmptyMessage(1001);
        } else {
            if (response.getCode() == 10000) {
                // The token is saved before 1004 is posted, so it is already in prefs when that
                // message is handled.
                UserPrefs.setAccessToken(this.activity, response.getValue());
                this.activity.handler.sendEmptyMessage(1004);
            } else {
                this.activity.handler.sendEmptyMessage(1005);
            }
        }
        super.onPostExecute(result);
    }

    private LoginResponse fetchAccessToken() {
        LoginResponse response = null;
        try {
            String authToken = UserPrefs.getAuthToken(this.activity);
            String url = ApiUrls.authtokenToAccessTokenUrl(authToken);
            String result = HttpUtil.httpGet(url);
            // An empty or null body gives null, which onPostExecute reports as 1001.
            if (TextUtils.isEmpty(result)) {
                response = null;
            } else {
                response = JSON.parseObject(result, LoginResponse.class);
            }
        } catch (Exception e) {
            // Any exception, from the request or from parsing, is logged and leaves the result
            // null, so it also ends as 1001.
            LogUtil.logWithContext(this.activity, "AsyncGetAccesstokenByPwd e = " + e.toString());
        }
        return response;
    }
}
