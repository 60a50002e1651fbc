/*
 * Sends an SMS-code password update for ResetPwdActivity and reports the result through its
 * handler. The request is turned into JSON, AES-encrypted with QzydWebApiAuthJni.appSecret and
 * POSTed to an authenticated URL that carries the stored access token. The reply is decrypted with
 * the same secret and parsed. onPostExecute stores the result in activity.response first, so the
 * handler can read the server message, then sends 1001 for no result, 1027 for code 10000 and 1026
 * otherwise.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.data.UpdatePwdByCodeRequest;
import com.velverix.enterprisecontact.data.UpdatePwdResponse;
import com.velverix.enterprisecontact.util.AesCipherUtil;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

final class UpdatePwdByCodeTask extends AsyncTask<UpdatePwdByCodeRequest, Void, UpdatePwdResponse> {

    final ResetPwdActivity activity;

    UpdatePwdByCodeTask(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final UpdatePwdResponse doInBackground(UpdatePwdByCodeRequest... params) {
        return updatePwd(params);
    }

    @Override
    protected final void onPostExecute(UpdatePwdResponse result) {
        activity.response = result;
        if (activity.response == null) {
            activity.handler.sendEmptyMessage(1001); // 网络异常，请检查网络连接。
        } else {
            if (activity.response.getCode() == 10000) {
                activity.handler.sendEmptyMessage(1027);
            } else {
                activity.handler.sendEmptyMessage(1026);
            }
        }
        super.onPostExecute(result);
    }

    private UpdatePwdResponse updatePwd(UpdatePwdByCodeRequest... params) {
        UpdatePwdResponse response = null;
        try {
            String json = JSON.toJSONString(params[0]);
            String body = AesCipherUtil.encrypt(json, QzydWebApiAuthJni.appSecret);
            // Reads the access token saved in UserPrefs. ResetPwdHandler starts this task when it
            // handles 1004.
            String accessToken = UserPrefs.getAccessToken(this.activity);
            String url = QzydWebApiAuthJni.getInstance()
                    .getAuthUrl("/enterprise/v1/com/updatePwdByCode?encrypt_type=aes&accesstoken=" + accessToken);
            String result = HttpUtil.httpPost(url, body);
            // An empty reply gives null and ends as 1001.
            if (TextUtils.isEmpty(result)) {
                response = null;
            } else {
                String tmp = AesCipherUtil.decrypt(result, QzydWebApiAuthJni.appSecret);
                response = JSON.parseObject(tmp, UpdatePwdResponse.class);
            }
        } catch (Exception e) {
            // Any exception, from encryption, the request, decryption or parsing, is logged and
            // leaves the result null.
            LogUtil.logWithContext(this.activity, "AsyncGetUserInfoByTel e = " + e.toString());
        }
        return response;
    }
}
