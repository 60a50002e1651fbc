package com.velverix.enterprisecontact.feedback;

import java.util.ArrayList;

/**
 * Reply to the feedback post. code 10000 with value.result 1 means the message was taken;
 * value.last_fetch_timestamp is the server time of the message, and reply_list any replies.
 */
public class FeedBackResponse
{
    private int code;

    private String message;

    /**
     * Stays null when the reply carries no value, so check it before reading result.
     */
    private Value value;

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public Value getValue()
    {
        return value;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setValue(Value value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "FeedBackResponse [code=" + code + ", message=" + message + ", value=" + value + "]";
    }

    /**
     * This type is separate from FetchReplyResponse.Value, which carries only reply_list.
     */
    public static class Value
    {
        private int result;

        /**
         * Text, in the same form as the other timestamps in the feedback classes.
         */
        private String last_fetch_timestamp;

        /**
         * Null when unset; check it before iterating.
         */
        private ArrayList<ReplyInfo> reply_list;

        public int getResult()
        {
            return result;
        }

        public String getLast_fetch_timestamp()
        {
            return last_fetch_timestamp;
        }

        public ArrayList<ReplyInfo> getReply_list()
        {
            return reply_list;
        }

        public void setResult(int result)
        {
            this.result = result;
        }

        public void setLast_fetch_timestamp(String last_fetch_timestamp)
        {
            this.last_fetch_timestamp = last_fetch_timestamp;
        }

        public void setReply_list(ArrayList<ReplyInfo> reply_list)
        {
            this.reply_list = reply_list;
        }

        @Override
        public String toString()
        {
            return "Value [result=" + result + ", last_fetch_timestamp=" + last_fetch_timestamp + ", reply_list=" + reply_list + "]";
        }
    }
}
