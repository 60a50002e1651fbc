/*
 * Pairs a phone number with a verification code as two String fields. Neither format nor length is
 * checked, and either may be null.
 */
package com.velverix.enterprisecontact.data;

/**
 * 使用验证码方式登录,请求类
 */
public class LoginByCodeRequest
{
    private String tel;

    private String code;

    public String getCode()
    {
        return code;
    }

    public String getTel()
    {
        return tel;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    @Override
    public String toString()
    {
        return "LoginByCodeRequest [tel=" + tel + ", code=" + code + "]";
    }
}
