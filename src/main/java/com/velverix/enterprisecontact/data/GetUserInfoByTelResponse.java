/*
 * Result wrapper for the phone-number lookup: an int status code, a message and a single UserInfo
 * value. The fields are only stored and returned, and value stays null until setValue is called.
 */
package com.velverix.enterprisecontact.data;

/**
 * 通过电话号码获取登录用户相关信息<br>
 */

public class GetUserInfoByTelResponse
{
    private int code;

    private String message;

    private UserInfo value;

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public UserInfo getValue()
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

    public void setValue(UserInfo value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "GetUserInfoByTelResponse [code=" + code + ", message=" + message + ", value=" + value + "]";
    }
}
