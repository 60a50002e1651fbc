/*
 * Request for staff sync: the user's phone number plus a list of ContactVersion entries, each
 * pairing an enterprise key with a version code. GetStaffListResponse answers with ContactInfo,
 * the subclass of ContactVersion.
 */
package com.velverix.enterprisecontact.data;

import java.util.ArrayList;

public class GetStaffListRequest
{
    private String tel;

    private ArrayList<ContactVersion> staffVerList;

    public ArrayList<ContactVersion> getStaff_ver_list()
    {
        return staffVerList;
    }

    public String getTel()
    {
        return tel;
    }

    public void setStaff_ver_list(ArrayList<ContactVersion> staff_ver_list)
    {
        this.staffVerList = staff_ver_list;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    @Override
    public String toString()
    {
        return "GetStaffListRequest [tel=" + tel + ", staff_ver_list=" + staffVerList + "]";
    }
}
