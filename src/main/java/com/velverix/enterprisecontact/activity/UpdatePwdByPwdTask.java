/*
 * Changes the password by sending the old and new password request to the server off the UI
 * thread, for the reset-password screen. The request is serialised to JSON and AES-encrypted with
 * the app secret, then posted with the stored access token. The reply is decrypted and parsed into
 * an UpdatePwdResponse. onPostExecute stores that response on the activity and then sends 1001
 * when there is no reply, 1025 on code 10000 and 1024 otherwise.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.data.UpdatePwdByPwdRequest;
import com.velverix.enterprisecontact.data.UpdatePwdResponse;
import com.velverix.enterprisecontact.util.AesCipherUtil;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

/**
 ********************************************************************************************************************
 * 重置密码
 *
 */
final class UpdatePwdByPwdTask extends AsyncTask {

    final ResetPwdActivity activity;

    UpdatePwdByPwdTask(ResetPwdActivity activity) {
        this.activity = activity;
    }

    private UpdatePwdResponse updatePassword(UpdatePwdByPwdRequest... params) {
        UpdatePwdResponse updatePwdResponse = null;
        try{
            // 设置修改密码参数
            UpdatePwdByPwdRequest request = params[0];
            String jsonStr = JSON.toJSONString(request);
            // The body is encrypted with the same AES key used to decrypt the reply below.
            String encryptedBody = AesCipherUtil.encrypt(jsonStr, QzydWebApiAuthJni.appSecret);

            String accessToken = UserPrefs.getAccessToken(activity);
            // The access token goes in the query string. getAuthUrl turns the path into the URL
            // that is posted to.
            String updatePwdUrl = "/enterprise/v1/com/updatePwdByOld?encrypt_type=aes&accesstoken=" + accessToken;
            String httpUrl = QzydWebApiAuthJni.getInstance()
                    .getAuthUrl(updatePwdUrl);

            // 执行http请求。
            String httpString = HttpUtil.httpPost(httpUrl, encryptedBody);

            // An empty reply leaves the result null, and the activity later receives 1001 for it.
            if (TextUtils.isEmpty(httpString)) {
                // 请求失败，返回null
            } else {
                // 将string解密，然后再解析。
                updatePwdResponse = JSON.parseObject(AesCipherUtil.decrypt(httpString, QzydWebApiAuthJni.appSecret),
                                                     UpdatePwdResponse.class);
            }

        }catch(Exception e){
            // Any exception, including a decrypt or parse failure, leaves the result null and is
            // only logged.
            LogUtil.logWithContext(activity, "AsyncGetUserInfoByTel e = " + e.toString());
        }
        return updatePwdResponse;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return updatePassword((UpdatePwdByPwdRequest[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        UpdatePwdResponse updatePwdResponse = (UpdatePwdResponse) result;
        // 将返回结构赋值，外部判定
        activity.response = updatePwdResponse;
        if(updatePwdResponse == null){
            activity.handler.sendEmptyMessage(1001);
        }else {
            // 修改密码成功
            if (updatePwdResponse.getCode() == 10000) {
                activity.handler.sendEmptyMessage(1025);
            } else {
                activity.handler.sendEmptyMessage(1024);
            }
        }
        super.onPostExecute(updatePwdResponse);
    }
}
