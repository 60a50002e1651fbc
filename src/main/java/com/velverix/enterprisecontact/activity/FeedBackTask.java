/*
 * Submits feedback in the background. The first FeedBackRequest is serialized with fastjson and
 * POSTed to the feedback URL, and the body is parsed into a FeedBackResponse. On the main thread
 * the response is stored on FeedBackActivity and the handler gets 1002 when the code is 10000 and
 * the value's result is 1. In every other case feedBackResponse is cleared and 1001 is sent.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.feedback.FeedBackRequest;
import com.velverix.enterprisecontact.feedback.FeedBackResponse;
import com.velverix.enterprisecontact.util.ApiUrls;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;

final class FeedBackTask extends AsyncTask
{
    final FeedBackActivity activity;

    FeedBackTask(FeedBackActivity feedBackActivity)
    {
        super();
        activity = feedBackActivity;
    }

    /**
     * Only requests[0] is sent. An empty body gives null without parsing. Any exception from the
     * request or from parsing is logged and also gives null, which onPostExecute treats as
     * failure.
     */
    private FeedBackResponse requestFeedBack(FeedBackRequest requests[])
    {
        FeedBackResponse response = null;
        String requestJson = JSON.toJSONString(requests[0]);
        LogUtil.logWithContext(activity, (new StringBuilder("AsyncFeedBack requestJson = ")).append(requestJson).toString());
        try
        {
            String httpString = HttpUtil.httpPost(ApiUrls.feedbackUrl(), requestJson);
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncFeedBack urlFeedBack = ")).append(ApiUrls.feedbackUrl()).toString());
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncFeedBack httpString = ")).append(httpString).toString());
            if (!TextUtils.isEmpty(httpString))
            {
                response = JSON.parseObject(httpString, FeedBackResponse.class);
            }
        }
        catch (Exception exception)
        {
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncFeedBack e = ")).append(exception.toString()).toString());
            return null;
        }
        return response;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return requestFeedBack((FeedBackRequest[]) params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        FeedBackResponse response = (FeedBackResponse) result;
        // The field is written before each message because the handler's 1002 case reads the
        // timestamp and reply list from it.
        if (response == null)
        {
            activity.feedBackResponse = null;
            activity.handler.sendEmptyMessage(1001);
        } else
        if (response.getCode() == 10000 && response.getValue().getResult() == 1)
        {
            activity.feedBackResponse = response;
            activity.handler.sendEmptyMessage(1002);
        } else
        {
            activity.feedBackResponse = null;
            activity.handler.sendEmptyMessage(1001);
        }
        super.onPostExecute(response);
    }
}
