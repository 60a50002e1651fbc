/*
 * Request for department sync: the user's phone number plus a list of OrgVersion entries, each
 * pairing an enterprise key with a version code. GetDeptListResponse answers with OrgInfo, the
 * subclass of OrgVersion.
 */
package com.velverix.enterprisecontact.data;

import java.util.ArrayList;

public class GetDeptListRequest
{
    private String tel;

    private ArrayList<OrgVersion> deptVerList;

    public ArrayList<OrgVersion> getDept_ver_list()
    {
        return deptVerList;
    }

    public String getTel()
    {
        return tel;
    }

    public void setDept_ver_list(ArrayList<OrgVersion> deptVerList)
    {
        this.deptVerList = deptVerList;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    @Override
    public String toString()
    {
        return "GetDeptListRequest [tel=" + tel + ", dept_ver_list=" + deptVerList + "]";
    }
}
