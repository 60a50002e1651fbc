/*
 * One additional phone number listed under a staff member, with a type label and an int hidden
 * flag. Staff keeps a list of these, and accessor names use snake_case, as in getIs_hidden.
 */
package com.velverix.enterprisecontact.data;

/**
 * 员工下面的其他电话号码
 */
public class ExtraPhone
{
    private int isHidden;//是否隐藏

    private String type;//电话类型

    private String phone;

    public int getIs_hidden()
    {
        return isHidden;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getType()
    {
        return type;
    }

    public void setIs_hidden(int isHidden)
    {
        this.isHidden = isHidden;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "ExtraPhone [is_hidden=" + isHidden + ", type=" + type + ", phone=" + phone + "]";
    }
}
