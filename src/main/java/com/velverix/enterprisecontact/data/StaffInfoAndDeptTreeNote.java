/*
 * Serializable pair that joins a DepartmentNode with a DeptAndStaff value. Both are stored and
 * returned by reference, and the class has no logic of its own.
 */
package com.velverix.enterprisecontact.data;

import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.f.DepartmentNode;

import java.io.Serializable;

/**
 * Java serialization also writes both referenced objects, so each one that is non-null must itself
 * be Serializable, or writing throws NotSerializableException.
 */
public class StaffInfoAndDeptTreeNote implements Serializable
{
    private DepartmentNode departmentTreeNode;
    private DeptAndStaff deptAndStaff;
    
    public DepartmentNode getDepartmentTreeNode()
    {
        return departmentTreeNode;
    }
    
    public DeptAndStaff getDeptAndStaff()
    {
        return deptAndStaff;
    }
    
    public void setDepartmentTreeNode(DepartmentNode departmentTreeNode)
    {
        this.departmentTreeNode = departmentTreeNode;
    }
    
    public void setDeptAndStaff(DeptAndStaff deptAndStaff)
    {
        this.deptAndStaff = deptAndStaff;
    }
    
    @Override
    public String toString()
    {
        return "StaffInfoAndDeptTreeNote [departmentTreeNode=" + departmentTreeNode + ", deptAndStaff=" + deptAndStaff + "]";
    }
}
