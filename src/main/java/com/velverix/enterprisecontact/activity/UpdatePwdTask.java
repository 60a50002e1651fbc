/*
 * Changes the password in the background. The first UpdatePwdRequest is turned into JSON,
 * encrypted with AesCipherUtil under appSecret and POSTed to a URL built by getAuthUrl. The reply
 * is decrypted and parsed into an UpdatePwdResponse. On the main thread the response is stored in
 * updatePwdResponse. The handler gets 1001 when there is no response, 1029 for code 10000 and 1028
 * for any other code.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.data.UpdatePwdRequest;
import com.velverix.enterprisecontact.data.UpdatePwdResponse;
import com.velverix.enterprisecontact.util.AesCipherUtil;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

final class UpdatePwdTask extends AsyncTask
{
    final SmsLoginActivity activity;

    UpdatePwdTask(SmsLoginActivity smsLoginActivity)
    {
        super();
        activity = smsLoginActivity;
    }

    /**
     * An empty body gives null without decrypting. Any exception from encryption, the POST,
     * decryption or parsing is logged and also gives null.
     */
    private UpdatePwdResponse requestUpdatePwd(UpdatePwdRequest requests[])
    {
        UpdatePwdResponse updatePwdResponse;
        try
        {
            String json = JSON.toJSONString(requests[0]);
            json = AesCipherUtil.encrypt(json, QzydWebApiAuthJni.appSecret);
            String accessToken = UserPrefs.getAccessToken(activity);
            // The path, with encrypt_type and the stored access token in its query, is passed to
            // getAuthUrl to form the request URL.
            String url = QzydWebApiAuthJni.getInstance().getAuthUrl((new StringBuilder("/enterprise/v1/com/updatePwd?encrypt_type=aes")).append("&accesstoken=").append(accessToken).toString());
            String httpString = HttpUtil.httpPost(url, json);
            if (TextUtils.isEmpty(httpString))
            {
                updatePwdResponse = null;
            } else
            {
                // the response body is AES encrypted with the same key as the request
                updatePwdResponse = JSON.parseObject(AesCipherUtil.decrypt(httpString, QzydWebApiAuthJni.appSecret), UpdatePwdResponse.class);
            }
        }
        catch (Exception exception)
        {
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncGetUserInfoByTel e = ")).append(exception.toString()).toString());
            return null;
        }
        return updatePwdResponse;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return requestUpdatePwd((UpdatePwdRequest[]) params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        UpdatePwdResponse response = (UpdatePwdResponse) result;
        // Stored before the message so the 1028 case can show the server's message; it is null
        // when 1001 is sent.
        activity.updatePwdResponse = response;
        if (response == null)
        {
            activity.handler.sendEmptyMessage(1001);
        } else
        if (response.getCode() == 10000)
        {
            activity.handler.sendEmptyMessage(1029);
        } else
        {
            activity.handler.sendEmptyMessage(1028);
        }
        super.onPostExecute(response);
    }
}
