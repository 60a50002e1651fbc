/*
 * Result wrapper for staff sync: an int status code, a message and a list of ContactInfo. Each
 * ContactInfo carries one enterprise's version, name, code, staff list and the ids of staff to
 * delete. No field is checked or derived here.
 */
package com.velverix.enterprisecontact.data;

import java.util.ArrayList;

public class GetStaffListResponse
{
    private int code;

    private String message;

    private ArrayList<ContactInfo> value;

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public ArrayList<ContactInfo> getValue()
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

    public void setValue(ArrayList<ContactInfo> value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "GetStaffListResponse [code=" + code + ", message=" + message + ", value=" + value + "]";
    }
}
