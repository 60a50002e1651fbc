/*
 * Version marker for one enterprise's staff data: an int version code paired with the enterprise
 * key. GetStaffListRequest sends a list of these, and ContactInfo extends it.
 */
package com.velverix.enterprisecontact.data;

/**
 * 联系人员数据版本控制
 */

public class ContactVersion
{
    private int vcode;//版本编码,用于版本同步,初始值0

    private String entKey;//企业key

    public String getEnt_key()
    {
        return entKey;
    }

    public int getVcode()
    {
        return vcode;
    }

    public void setEnt_key(String entKey)
    {
        this.entKey = entKey;
    }

    public void setVcode(int vcode)
    {
        this.vcode = vcode;
    }

    @Override
    public String toString()
    {
        return "ContactVersion [vcode=" + vcode + ", ent_key=" + entKey + "]";
    }
}
