package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.feedback.ChatMsgViewAdapter;
import com.velverix.enterprisecontact.feedback.FeedBackInfo;
import com.velverix.enterprisecontact.feedback.FeedBackRequest;
import com.velverix.enterprisecontact.feedback.FeedBackResponse;
import com.velverix.enterprisecontact.feedback.FetchReplyRequest;
import com.velverix.enterprisecontact.feedback.FetchReplyResponse;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.FeedbackDao;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈: the conversation stored on the phone, the replies fetched from the server, and a box
 * to send a new message. FeedBackHandler does the work on messages 1001-1007.
 */
public class FeedBackActivity extends BasicActivity
{
	FeedBackResponse feedBackResponse;
	FetchReplyResponse fetchReplyResponse;
	Handler handler;
	/**
	 * The message being sent; FeedBackHandler stores it once the server has taken it.
	 */
	String lastContent;
	/**
	 * Shared with messageAdapter; the reply threads refill it from the store.
	 */
	List<FeedBackInfo> messageItems;
	ChatMsgViewAdapter messageAdapter;
	ListView messageList;
	EditText inputEdit;
	FetchReplyTask replyTask;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.feedback_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		messageList = (ListView) findViewById(R.id.feedback_message_list);
		inputEdit = (EditText) findViewById(R.id.feedback_input_edit);
		sendButton = (Button) findViewById(R.id.feedback_send_button);
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendFeedBack();
			}
		});

		handler = new FeedBackHandler(this);
		lastContent = "";
		messageItems = new ArrayList<FeedBackInfo>();
		FeedbackDao feedbackDao = new FeedbackDao(this);
		// Stored messages are loaded before 1005 is sent, so the first display and
		// buildFetchReplyRequest already see them.
		messageItems.addAll(feedbackDao.loadFeedbacks());
		feedbackDao.close();
		// 1005 shows the stored messages and then fetches the new replies.
		handler.sendEmptyMessage(1005);
	}

	private void sendFeedBack()
	{
		// Trimmed first, so input made only of spaces counts as empty and is not sent.
		String content = inputEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content))
		{
			Toast.makeText(this, R.string.feedback_empty_content, Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the task starts, so lastContent holds this message while the request runs.
		lastContent = content;
		FeedBackRequest request = new FeedBackRequest(UserPrefs.getUserPhone(this), content);
		new FeedBackTask(this).execute(new FeedBackRequest[] { request });
	}

	/**
	 * Asks for the replies newer than the last fetch: the server time of the last message sent,
	 * or of a later message already stored, so a reply is not fetched twice.
	 */
	final FetchReplyRequest buildFetchReplyRequest()
	{
		// Example: a stored "1500" and messages with reply times "1700" and "" give lastTime 1700;
		// a missing or unparsable time counts as 0, so with nothing stored the request asks from
		// 0.
		long lastTime = toMillis(PreferenceUtil.getString("pre_last_fetch_timestamp", this));
		for (FeedBackInfo info : messageItems)
		{
			lastTime = Math.max(lastTime, toMillis(info.getReply_time()));
		}
		return new FetchReplyRequest(UserPrefs.getUserPhone(this), String.valueOf(lastTime));
	}

	private static long toMillis(String time)
	{
		try
		{
			// Null or empty gives 0; surrounding spaces are trimmed before parsing.
			return TextUtils.isEmpty(time) ? 0 : Long.parseLong(time.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		// replyTask stays null until a reply fetch has been started; cancel(true) may interrupt a
		// fetch that is still running.
		if (replyTask != null)
		{
			replyTask.cancel(true);
		}
		super.onDestroy();
	}
}
