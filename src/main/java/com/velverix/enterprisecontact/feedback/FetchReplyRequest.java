package com.velverix.enterprisecontact.feedback;

/**
 * Asks for the replies to the user's feedback newer than pre_last_fetch_timestamp (milliseconds).
 */
public class FetchReplyRequest
{
    private String tel;

    /**
     * Milliseconds as text. Only replies newer than this are asked for.
     */
    private String pre_last_fetch_timestamp;

    public FetchReplyRequest()
    {
    }

    /**
     * Neither value is checked; null is kept as given.
     */
    public FetchReplyRequest(String tel, String pre_last_fetch_timestamp)
    {
        this.tel = tel;
        this.pre_last_fetch_timestamp = pre_last_fetch_timestamp;
    }

    public String getTel()
    {
        return tel;
    }

    public String getPre_last_fetch_timestamp()
    {
        return pre_last_fetch_timestamp;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    public void setPre_last_fetch_timestamp(String pre_last_fetch_timestamp)
    {
        this.pre_last_fetch_timestamp = pre_last_fetch_timestamp;
    }

    @Override
    public String toString()
    {
        return "FetchReplyRequest [tel=" + tel + ", pre_last_fetch_timestamp=" + pre_last_fetch_timestamp + "]";
    }
}
