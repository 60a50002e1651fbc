package com.velverix.enterprisecontact.feedback;

/**
 * One row of the feedback conversation: user 1 is the user's own message, user 2 a reply.
 * reply_time is in milliseconds, as text; isShowTime 1 shows the time above the row.
 */
public class FeedBackInfo
{
    /**
     * 1 is the user's own message. The adapter treats any other value as a reply.
     */
    private int user;

    private String content;

    private String reply_time;

    /**
     * Only 1 shows the time, and only when reply_time is not empty.
     */
    private int isShowTime;

    public int getUser()
    {
        return user;
    }

    public String getContent()
    {
        return content;
    }

    public String getReply_time()
    {
        return reply_time;
    }

    public int getIsShowTime()
    {
        return isShowTime;
    }

    public void setUser(int user)
    {
        this.user = user;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setReply_time(String reply_time)
    {
        this.reply_time = reply_time;
    }

    public void setIsShowTime(int isShowTime)
    {
        this.isShowTime = isShowTime;
    }

    @Override
    public String toString()
    {
        return "FeedBackInfo [user=" + user + ", content=" + content + ", reply_time=" + reply_time + ", isShowTime=" + isShowTime + "]";
    }
}
