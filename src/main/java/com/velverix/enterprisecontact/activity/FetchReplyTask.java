/*
 * Fetches feedback replies in the background. The first FetchReplyRequest is POSTed as JSON to the
 * fetch-reply URL and the body is parsed into a FetchReplyResponse. On the main thread code 10000
 * stores the response and sends 1004. A null result or any other code clears fetchReplyResponse
 * and sends 1003. No result flag inside the value is checked, unlike the submit task.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.feedback.FetchReplyRequest;
import com.velverix.enterprisecontact.feedback.FetchReplyResponse;
import com.velverix.enterprisecontact.util.ApiUrls;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;

final class FetchReplyTask extends AsyncTask
{
    final FeedBackActivity activity;

    FetchReplyTask(FeedBackActivity feedBackActivity)
    {
        super();
        activity = feedBackActivity;
    }

    /**
     * An empty body gives null without parsing. Any exception from the POST or the parse is logged
     * and also gives null. The URL and raw body are logged before parsing.
     */
    private FetchReplyResponse requestFetchReply(FetchReplyRequest requests[])
    {
        FetchReplyResponse response = null;
        String requestJson = JSON.toJSONString(requests[0]);
        LogUtil.logWithContext(activity, (new StringBuilder("AsyncGetFeedBackInfo requestJson = ")).append(requestJson).toString());
        try
        {
            String httpString = HttpUtil.httpPost(ApiUrls.fetchReplyUrl(), requestJson);
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncGetFeedBackInfo urlGetFeedBackReply = ")).append(ApiUrls.fetchReplyUrl()).toString());
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncGetFeedBackInfo httpString = ")).append(httpString).toString());
            if (!TextUtils.isEmpty(httpString))
            {
                response = JSON.parseObject(httpString, FetchReplyResponse.class);
            }
        }
        catch (Exception exception)
        {
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncGetFeedBackInfo e = ")).append(exception.toString()).toString());
            return null;
        }
        return response;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return requestFetchReply((FetchReplyRequest[]) params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        FetchReplyResponse response = (FetchReplyResponse) result;
        if (response == null)
        {
            activity.fetchReplyResponse = null;
            activity.handler.sendEmptyMessage(1003);
        } else
        if (response.getCode() == 10000)
        {
            // Stored before the message so the handler's 1004 case can read the reply list from
            // it.
            activity.fetchReplyResponse = response;
            activity.handler.sendEmptyMessage(1004);
        } else
        {
            activity.fetchReplyResponse = null;
            activity.handler.sendEmptyMessage(1003);
        }
        super.onPostExecute(response);
    }
}
