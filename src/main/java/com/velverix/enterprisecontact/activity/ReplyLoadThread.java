/*
 * Worker thread for fetched replies. It saves the given items through FeedbackDao, replaces
 * messageItems with everything the DAO loads, closes it, and sends 1007 so the main thread redraws
 * the list.
 */
package com.velverix.enterprisecontact.activity;

import com.velverix.enterprisecontact.util.FeedbackDao;

import java.util.ArrayList;

final class ReplyLoadThread extends Thread
{
    private final ArrayList replies;
    final FeedBackHandler handler;

    ReplyLoadThread(FeedBackHandler handler, ArrayList replies)
    {
        super();
        this.handler = handler;
        this.replies = replies;
    }

    @Override
    public final void run()
    {
        FeedbackDao feedbackdao = new FeedbackDao(handler.activity);
        feedbackdao.saveFeedbacks(replies);
        handler.activity.messageItems.clear();
        handler.activity.messageItems.addAll(feedbackdao.loadFeedbacks());
        feedbackdao.close();
        handler.activity.handler.sendEmptyMessage(1007);
    }
}
