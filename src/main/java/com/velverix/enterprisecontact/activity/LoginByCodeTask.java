/*
 * Logs in with a phone number and SMS code. It builds the getauthtoken path, has QzydWebApiAuthJni
 * turn it into a full authenticated URL, GETs it and parses a LoginResponse. The background step
 * also keeps the code on the activity when the server returns 10000 and clears it for other codes.
 * onPostExecute stores the response on the activity and sends 1003 on success, 1002 for codes
 * -10000 or 90105, 1000 for other codes, and 1001 when nothing came back.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.data.LoginByCodeRequest;
import com.velverix.enterprisecontact.data.LoginResponse;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

final class LoginByCodeTask extends AsyncTask<LoginByCodeRequest, Void, LoginResponse> {

    final SmsLoginActivity activity;

    LoginByCodeTask(SmsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final LoginResponse doInBackground(LoginByCodeRequest... params) {
        return loginByCode(params);
    }

    @Override
    protected final void onPostExecute(LoginResponse result) {
        LoginResponse response = result;
        this.activity.loginResponse = response;
        if (null == response) {
            this.activity.handler.sendEmptyMessage(1001);
            // Clearing here covers the empty-body and exception paths, where the background step
            // left verificationCode unchanged.
            this.activity.verificationCode = null;
        } else {
            if (response.getCode() == 10000) {
                this.activity.handler.sendEmptyMessage(1003);
            } else {
                // With code 90105 the flow takes the 1002 branch, and with 12345 it falls through
                // to 1000.
                if (response.getCode() == -10000 || response.getCode() == 90105) {
                    this.activity.handler.sendEmptyMessage(1002);
                } else {
                    this.activity.handler.sendEmptyMessage(1000);
                }
            }
        }
        super.onPostExecute(result);
    }

    private LoginResponse loginByCode(LoginByCodeRequest... params) {
        LoginResponse response = null;
        try {
            String tel = params[0].getTel();
            String code = params[0].getCode();
            String urlParam = String.format("/ecsmsauth/v1/getauthtoken?tel=%s&code=%s", tel, code);
            String url = QzydWebApiAuthJni.getInstance().getAuthUrl(urlParam);
            String result = HttpUtil.httpGet(url);
            if (TextUtils.isEmpty(result)) {
                response = null;
            } else {
                response = JSON.parseObject(result, LoginResponse.class);
                if (response != null && response.getCode() == 10000) {
                    // verificationCode is written from the background thread, before onPostExecute
                    // runs.
                    this.activity.verificationCode = params[0].getCode();
                } else {
                    this.activity.verificationCode = null;
                }
            }
        } catch (Exception e) {
            LogUtil.logWithContext(this.activity, "AsyncLoginByPwd e = " + e.toString());
        }
        return response;
    }
}
