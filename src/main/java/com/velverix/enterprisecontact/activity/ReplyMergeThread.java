package com.velverix.enterprisecontact.activity;

import com.velverix.enterprisecontact.util.FeedbackDao;

import java.util.ArrayList;

final class ReplyMergeThread extends Thread
{
    private final ArrayList replies;
    final FeedBackHandler outer;

    ReplyMergeThread(FeedBackHandler feedbackhandler, ArrayList arraylist)
    {
        super();
        outer = feedbackhandler;
        replies = arraylist;
    }

    @Override
    public final void run()
    {
        FeedbackDao feedbackdao = new FeedbackDao(outer.activity);
        feedbackdao.saveFeedbacks(replies);
        outer.activity.messageItems.clear();
        outer.activity.messageItems.addAll(feedbackdao.loadFeedbacks());
        feedbackdao.close();
        outer.activity.handler.sendEmptyMessage(1006);
    }
}
