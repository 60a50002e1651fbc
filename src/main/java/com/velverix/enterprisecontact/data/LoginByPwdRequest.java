/*
 * Login request that pairs a phone number with a password, both held as plain Strings with no
 * checks. The getter and setter spell the property passWord, matching the field name.
 */
package com.velverix.enterprisecontact.data;

public class LoginByPwdRequest
{
    private String tel;

    private String passWord;

    public String getPassWord()
    {
        return passWord;
    }

    public String getTel()
    {
        return tel;
    }

    public void setPassWord(String password)
    {
        this.passWord = password;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    @Override
    public String toString()
    {
        return "LoginByPwdRequest [tel=" + tel + ", passWord=" + passWord + "]";
    }
}
