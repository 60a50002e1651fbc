/*
 * Exchanges the stored auth token for an access token on the reset-password screen. The exchange
 * is an HTTP GET done off the UI thread. onPostExecute maps the outcome to a message for the
 * activity's handler: 1001 when there is no reply, 1004 after saving the token on code 10000, and
 * 1005 for any other code.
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

/**
 ********************************************************************************************************************
 * 重置密码界面通过authToken获取AccessToken
 *
 */
final class ResetPwdAccessTokenTask extends AsyncTask {

    final ResetPwdActivity activity;

    ResetPwdAccessTokenTask(ResetPwdActivity activity) {
        this.activity = activity;
    }

    private LoginResponse fetchAccessToken() {
        LoginResponse getResponse = null;
        try {
            // The auth token goes into the URL built by authtokenToAccessTokenUrl. The params
            // passed to execute are not read.
            String authToken = UserPrefs.getAuthToken(activity);

            String responseJson = HttpUtil.httpGet(ApiUrls.authtokenToAccessTokenUrl(authToken));
            // An empty reply leaves getResponse null, which is reported the same way as an
            // exception.
            if (!TextUtils.isEmpty(responseJson)) {
                getResponse = JSON.parseObject(responseJson, LoginResponse.class);
            }
        } catch (Exception e) {
            LogUtil.logWithContext(activity, "AsyncGetAccesstokenByPwd e = " + e.toString());
        }
        return getResponse;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchAccessToken();
    }

    @Override
    protected final void onPostExecute(Object result) {
        LoginResponse getResponse = (LoginResponse) result;
        if (getResponse == null) {
            activity.handler.sendEmptyMessage(1001);
        } else {
            // 获取成功
            if (getResponse.getCode() == 10000) {
                // 保存AccessToken
                UserPrefs.setAccessToken(activity, getResponse.getValue());
                activity.handler.sendEmptyMessage(1004);
            } else {
                activity.handler.sendEmptyMessage(1005);
            }
        }
        super.onPostExecute(getResponse);
    }
}
