/*
 * Department-sync payload for one enterprise. It extends OrgVersion with the enterprise name and
 * code, the department list and the ids of departments to delete. GetDeptListResponse carries a
 * list of these.
 */
package com.velverix.enterprisecontact.data;

import java.util.ArrayList;

/**
 * 企业和部门信息
 */
public class OrgInfo extends OrgVersion
{
    private String entName;//企业名称

    private String entCode;//企业代码

    private ArrayList<Integer> delList;//要删除部门id列表

    private ArrayList<Department> deptList;//部门信息列表

    /**
     * Accessors expose snake_case names such as del_list and dept_list. Both lists are kept by
     * reference, so a caller that changes a list after setting it also changes this object.
     */
    public ArrayList<Integer> getDel_list()
    {
        return delList;
    }

    public ArrayList<Department> getDept_list()
    {
        return deptList;
    }

    public String getEnt_code()
    {
        return entCode;
    }

    public String getEnt_name()
    {
        return entName;
    }

    public void setDel_list(ArrayList<Integer> delList)
    {
        this.delList = delList;
    }

    public void setDept_list(ArrayList<Department> deptList)
    {
        this.deptList = deptList;
    }

    public void setEnt_code(String entCode)
    {
        this.entCode = entCode;
    }

    public void setEnt_name(String entName)
    {
        this.entName = entName;
    }

    @Override
    public String toString()
    {
        return "OrgInfo [ent_name=" + entName + ", ent_code=" + entCode + ", del_list=" + delList + ", dept_list=" + deptList + "]";
    }
}
