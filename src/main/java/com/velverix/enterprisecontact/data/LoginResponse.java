/*
 * Login result made of an int status code, a message and two strings named request and value,
 * whose contents nothing here interprets. Every field is only stored and returned. Until the
 * setters run, code is 0 and the strings are null.
 */
package com.velverix.enterprisecontact.data;

public class LoginResponse
{
    private int code;

    private String message;

    private String request;

    private String value;

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public String getRequest()
    {
        return request;
    }

    public String getValue()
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

    public void setRequest(String request)
    {
        this.request = request;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "LoginByPwdResponse [code=" + code + ", message=" + message + ", request=" + request + ", value=" + value + "]";
    }
}
