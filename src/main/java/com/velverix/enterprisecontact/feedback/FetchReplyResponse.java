package com.velverix.enterprisecontact.feedback;

import java.util.ArrayList;

/**
 * Reply to the reply fetch: code 10000 and the new replies in value.reply_list.
 */
public class FetchReplyResponse
{
    private int code;

    /**
     * Both value and its reply_list stay null when unset, so callers check both before iterating.
     */
    private Value value;

    public int getCode()
    {
        return code;
    }

    public Value getValue()
    {
        return value;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setValue(Value value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "FetchReplyResponse [code=" + code + ", value=" + value + "]";
    }

    public static class Value
    {
        private ArrayList<ReplyInfo> reply_list;

        public ArrayList<ReplyInfo> getReply_list()
        {
            return reply_list;
        }

        public void setReply_list(ArrayList<ReplyInfo> reply_list)
        {
            this.reply_list = reply_list;
        }

        @Override
        public String toString()
        {
            return "Value [reply_list=" + reply_list + "]";
        }
    }
}
