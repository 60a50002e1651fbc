package com.velverix.enterprisecontact.feedback;

/**
 * Body of the feedback post: the user's phone and the message.
 */
public class FeedBackRequest
{
    private String tel;

    private String content;

    /**
     * The empty constructor and the setters let the object be filled field by field.
     */
    public FeedBackRequest()
    {
    }

    /**
     * Neither value is checked; null or empty values are kept as given.
     */
    public FeedBackRequest(String tel, String content)
    {
        this.tel = tel;
        this.content = content;
    }

    public String getTel()
    {
        return tel;
    }

    public String getContent()
    {
        return content;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    @Override
    public String toString()
    {
        return "FeedBackRequest [tel=" + tel + ", content=" + content + "]";
    }
}
