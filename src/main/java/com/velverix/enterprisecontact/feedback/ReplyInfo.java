package com.velverix.enterprisecontact.feedback;

/**
 * A reply to the user's feedback as the server sends it; reply_time is in milliseconds.
 */
public class ReplyInfo
{
    private String content;

    /**
     * Milliseconds as text, the same form as FeedBackInfo.reply_time.
     */
    private String reply_time;

    public String getContent()
    {
        return content;
    }

    public String getReply_time()
    {
        return reply_time;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setReply_time(String reply_time)
    {
        this.reply_time = reply_time;
    }

    @Override
    public String toString()
    {
        return "ReplyInfo [content=" + content + ", reply_time=" + reply_time + "]";
    }
}
