package com.velverix.enterprisecontact.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.util.BitmapUtil;

import java.util.List;

/**
 * Rows of the feedback conversation: the user's own messages (user 1) on the right, replies
 * (user 2) on the left, each kind with its own row layout; the time is shown above a row only
 * where isShowTime is 1.
 */
public class ChatMsgViewAdapter extends BaseAdapter
{
    private static final int TYPE_OWN = 0;
    private static final int TYPE_REPLY = 1;

    private List<FeedBackInfo> messages;
    private LayoutInflater inflater;

    public ChatMsgViewAdapter(Context context, List<FeedBackInfo> messages)
    {
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // There are two types so that own rows and reply rows recycle in separate pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only user 1 is the user's own message; every other value, not only 2, is drawn as a
        // reply.
        return messages.get(position).getUser() == 1 ? TYPE_OWN : TYPE_REPLY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FeedBackInfo info = messages.get(position);
        ViewHolder holder;
        if (convertView == null)
        {
            // The layout is chosen only when a row is first inflated. A recycled convertView
            // already has the right layout because it comes from the same view type's pool.
            int layout = getItemViewType(position) == TYPE_OWN ? R.layout.item_chat_own : R.layout.item_chat_reply;
            convertView = inflater.inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.chat_time_text);
            holder.contentText = (TextView) convertView.findViewById(R.id.chat_content_text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The time shows only when isShowTime is 1 and reply_time is not empty. Otherwise it is
        // hidden, which also clears a time left on a recycled row.
        if (info.getIsShowTime() == 1 && !TextUtils.isEmpty(info.getReply_time()))
        {
            holder.timeText.setText(BitmapUtil.formatTime(info.getReply_time()));
            holder.timeText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.timeText.setVisibility(View.GONE);
        }
        holder.contentText.setText(info.getContent());
        return convertView;
    }

    private static final class ViewHolder
    {
        TextView timeText;
        TextView contentText;
    }
}
