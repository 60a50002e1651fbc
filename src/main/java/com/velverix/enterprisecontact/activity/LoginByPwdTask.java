/*
 * Logs in with a phone number and password. In the background it builds a URL with getAuthUrl,
 * sends a GET and parses the JSON body into a LoginResponse. On the main thread the result is
 * stored on LoginActivity and the handler gets exactly one code: 1001 for no response, 1003 for
 * code 10000, 1002 for code -10000 and 1000 for any other code.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.data.LoginByPwdRequest;
import com.velverix.enterprisecontact.data.LoginResponse;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

final class LoginByPwdTask extends AsyncTask
{
    final LoginActivity activity;

    LoginByPwdTask(LoginActivity loginActivity)
    {
        super();
        activity = loginActivity;
    }

    /**
     * An empty body and any exception, including unparsable JSON, both end as null. That null
     * makes onPostExecute send 1001.
     */
    private LoginResponse requestLogin(LoginByPwdRequest requests[])
    {
        LoginResponse loginResponse;
        try
        {
            String tel = requests[0].getTel();
            String passWord = requests[0].getPassWord();
            // String.format places tel and passWord into the query as adname and password, and
            // getAuthUrl turns that path into the full URL.
            String httpString = HttpUtil.httpGet(QzydWebApiAuthJni.getInstance().getAuthUrl(String.format("/ecauth/v1/getauthtoken?adname=%s&password=%s", new Object[] {
                tel, passWord
            })));
            if (TextUtils.isEmpty(httpString))
            {
                loginResponse = null;
            } else
            {
                loginResponse = JSON.parseObject(httpString, LoginResponse.class);
            }
        }
        catch (Exception exception)
        {
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncLoginByPwd e = ")).append(exception.toString()).toString());
            loginResponse = null;
        }
        return loginResponse;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return requestLogin((LoginByPwdRequest[]) params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        LoginResponse response = (LoginResponse) result;
        // Assigned even when null, so the activity never keeps a response from an earlier attempt.
        activity.loginResponse = response;
        if (response == null)
        {
            activity.handler.sendEmptyMessage(1001);
        } else
        if (response.getCode() == 10000)
        {
            activity.handler.sendEmptyMessage(1003);
        } else
        if (response.getCode() == -10000)
        {
            activity.handler.sendEmptyMessage(1002);
        } else
        {
            activity.handler.sendEmptyMessage(1000);
        }
        super.onPostExecute(response);
    }
}
