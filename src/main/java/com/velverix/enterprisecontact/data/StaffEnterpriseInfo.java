/*
 * Holds an int orgOrDept flag, a tag string with its value and a DepartmentNode reference. The
 * class only stores and returns them.
 */
package com.velverix.enterprisecontact.data;

import com.velverix.enterprisecontact.f.DepartmentNode;

public class StaffEnterpriseInfo
{
    /**
     * The values this int may take are neither set nor checked here; any int is stored as given.
     */
    private int orgOrDept;
    private String tag;
    private String tagValue;
    /**
     * Kept by reference. toString prints it through the node's own toString, or as null when it is
     * unset.
     */
    private DepartmentNode departmentTreeNode;
    
    public DepartmentNode getDepartmentTreeNode()
    {
        return departmentTreeNode;
    }
    
    public int getOrgOrDept()
    {
        return orgOrDept;
    }
    
    public String getTag()
    {
        return tag;
    }
    
    public String getTagValue()
    {
        return tagValue;
    }
    
    public void setDepartmentTreeNode(DepartmentNode departmentTreeNode)
    {
        this.departmentTreeNode = departmentTreeNode;
    }
    
    public void setOrgOrDept(int orgOrDept)
    {
        this.orgOrDept = orgOrDept;
    }
    
    public void setTag(String tag)
    {
        this.tag = tag;
    }
    
    public void setTagValue(String tagValue)
    {
        this.tagValue = tagValue;
    }
    
    @Override
    public String toString()
    {
        return "StaffEnterpriseInfo [orgOrDept=" + orgOrDept + ", tag=" + tag + ", tagValue=" + tagValue + ", departmentTreeNode=" + departmentTreeNode + "]";
    }
}
