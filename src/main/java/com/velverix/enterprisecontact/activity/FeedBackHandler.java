/*
 * Drives the feedback chat screen from network task results and database threads. A successful
 * submit (1002) or a fetched reply batch (1004) becomes a list of FeedBackInfo items. That list
 * goes to ReplyMergeThread or ReplyLoadThread, which save it, reload messageItems and post back
 * 1006 or 1007 to redraw. 1005 binds a fresh adapter over messageItems and starts a
 * FetchReplyTask. 1001 only shows a fixed toast. Each case reads fields on FeedBackActivity that
 * the sender set just before sending.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.velverix.enterprisecontact.feedback.ChatMsgViewAdapter;
import com.velverix.enterprisecontact.feedback.FeedBackInfo;
import com.velverix.enterprisecontact.feedback.FetchReplyRequest;
import com.velverix.enterprisecontact.feedback.ReplyInfo;
import com.velverix.enterprisecontact.util.PreferenceUtil;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
final class FeedBackHandler extends Handler
{
    final FeedBackActivity activity;

    FeedBackHandler(FeedBackActivity feedBackActivity)
    {
        super();
        activity = feedBackActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
            // FeedBackTask sends this when the submit got no response or the server did not
            // confirm it.
            case 1001:
                Toast.makeText(activity, "\u53CD\u9988\u5931\u8D25", Toast.LENGTH_SHORT).show();
                break;

            case 1002:
            {
                // user 1 marks the own message, user 2 a reply
                FeedBackInfo feedbackinfo = new FeedBackInfo();
                // FeedBackTask assigns feedBackResponse before it sends 1002, so the value is
                // present here.
                String lastFetchTimestamp = activity.feedBackResponse.getValue().getLast_fetch_timestamp();
                // The server's last fetch timestamp is saved to preferences and also used as the
                // time of the user's own message.
                PreferenceUtil.putString("pre_last_fetch_timestamp", lastFetchTimestamp, activity);
                feedbackinfo.setReply_time(lastFetchTimestamp);
                feedbackinfo.setUser(1);
                feedbackinfo.setContent(activity.lastContent);
                ArrayList list = new ArrayList();
                list.add(feedbackinfo);
                // Replies that come back with the submit are added after the user's item, which is
                // first in the list. A null or empty reply list leaves that single item, and the
                // merge thread still saves and reloads it.
                ArrayList<ReplyInfo> replyList = activity.feedBackResponse.getValue().getReply_list();
                if (replyList != null && replyList.size() > 0)
                {
                    for (ReplyInfo replyInfo : replyList)
                    {
                        FeedBackInfo replyItem = new FeedBackInfo();
                        replyItem.setContent(replyInfo.getContent());
                        replyItem.setReply_time(replyInfo.getReply_time());
                        replyItem.setUser(2);
                        list.add(replyItem);
                    }
                }
                (new ReplyMergeThread(this, list)).start();
                break;
            }

            case 1004:
            {
                // FetchReplyTask sends 1004 only for code 10000. Each reply becomes a user 2 item.
                // With a null or empty reply list, ReplyLoadThread still runs and reloads
                // messageItems from storage.
                ArrayList list = new ArrayList();
                ArrayList<ReplyInfo> replyList = activity.fetchReplyResponse.getValue().getReply_list();
                if (replyList != null && replyList.size() > 0)
                {
                    for (ReplyInfo replyInfo : replyList)
                    {
                        FeedBackInfo replyItem = new FeedBackInfo();
                        replyItem.setContent(replyInfo.getContent());
                        replyItem.setReply_time(replyInfo.getReply_time());
                        replyItem.setUser(2);
                        list.add(replyItem);
                    }
                }
                (new ReplyLoadThread(this, list)).start();
                break;
            }

            case 1005:
            {
                // A new adapter is bound on every 1005 and the list jumps to its last item. Only
                // then does the activity build a fetch request and start a new FetchReplyTask,
                // stored in replyTask.
                activity.messageAdapter = new ChatMsgViewAdapter(activity, activity.messageItems);
                activity.messageList.setAdapter(activity.messageAdapter);
                activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
                FetchReplyRequest request = activity.buildFetchReplyRequest();
                activity.replyTask = new FetchReplyTask(activity);
                activity.replyTask.execute(new FetchReplyRequest[] {
                    request
                });
                break;
            }

            // Follows a merged submit. It toggles the soft keyboard and clears both the input box
            // and lastContent so the sent text is not reused. Then it redraws and scrolls to the
            // newest message.
            case 1006:
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                activity.inputEdit.setText("");
                activity.lastContent = "";
                activity.messageAdapter.notifyDataSetChanged();
                activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
                break;

            case 1007:
                // Follows a reply reload; it only redraws and scrolls to the newest message.
                activity.messageAdapter.notifyDataSetChanged();
                activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
                System.currentTimeMillis();
                break;
        }
    }
}
