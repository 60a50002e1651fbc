/*
 * Request body that carries only a phone number, used to look up the matching user's information.
 */
package com.velverix.enterprisecontact.data;

public class GetUserInfoByTelRequest
{
    private String tel;

    public String getTel()
    {
        return tel;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    @Override
    public String toString()
    {
        return "GetUserInfoByTelRequest [tel=" + tel + "]";
    }
}
