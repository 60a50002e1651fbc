/*
 * Staff-sync payload for one enterprise. It extends ContactVersion with the enterprise name and
 * code, the staff list to apply and the ids of staff to delete. GetStaffListResponse carries a
 * list of these.
 */
package com.velverix.enterprisecontact.data;

import java.util.ArrayList;

public class ContactInfo extends ContactVersion
{
    private String entName;//企业名称

    private String entCode;//企业代码

    private ArrayList<Integer> delList;//要删除员工id列表

    private ArrayList<Staff> staffList;//员工列表

    /**
     * Accessor names use snake_case property names such as del_list, while the fields are
     * camelCase. Both lists are stored and returned by reference, so a change a caller makes to a
     * list after setting it also changes this object.
     */
    public ArrayList<Integer> getDel_list()
    {
        return delList;
    }

    public String getEnt_code()
    {
        return entCode;
    }

    public String getEnt_name()
    {
        return entName;
    }

    public ArrayList<Staff> getStaff_list()
    {
        return staffList;
    }

    public void setDel_list(ArrayList<Integer> delList)
    {
        this.delList = delList;
    }

    public void setEnt_code(String ent_code)
    {
        this.entCode = ent_code;
    }

    public void setEnt_name(String ent_name)
    {
        this.entName = ent_name;
    }

    public void setStaff_list(ArrayList<Staff> staffList)
    {
        this.staffList = staffList;
    }

    @Override
    public String toString()
    {
        return "ContactInfo [ent_name=" + entName + ", ent_code=" + entCode + ", del_list=" + delList + ", staff_list=" + staffList + "]";
    }
}
