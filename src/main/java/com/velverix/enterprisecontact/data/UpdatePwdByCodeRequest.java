/*
 * Adds a verification-code field. Its getCode and setCode override the parent's accessors, so both
 * read and write this field, and toString prints only that code.
 */
package com.velverix.enterprisecontact.data;

/**
 * 根据验证码更改密码请求类
 */
public class UpdatePwdByCodeRequest extends UpdatePwdRequest
{
    private String code;

    @Override
    public String getCode()
    {
        return code;
    }

    @Override
    public void setCode(String code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "UpdatePwdByCodeRequest [code=" + code + "]";
    }
}
