/*
 * Result wrapper for department sync: an int status code, a message and a list of OrgInfo. Each
 * OrgInfo carries one enterprise's version, name, code, departments and the ids of departments to
 * delete. The fields are plain storage, and nothing here interprets the code.
 */
package com.velverix.enterprisecontact.data;

import java.util.ArrayList;

/**
 * 数据同步返回部门;企业信息列表
 */
public class GetDeptListResponse
{
    private int code;

    private String message;

    private ArrayList<OrgInfo> value;

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public ArrayList<OrgInfo> getValue()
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

    public void setValue(ArrayList<OrgInfo> value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "GetDeptListResponse [code=" + code + ", message=" + message + ", value=" + value + "]";
    }
}
