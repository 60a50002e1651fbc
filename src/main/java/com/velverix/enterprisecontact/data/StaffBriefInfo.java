/*
 * Flat staff record that holds names rather than nested lists: the person's name, phone and title,
 * the enterprise and department names with their ids, an int hidden flag and avatar bytes.
 * Accessors read and write the fields directly, with no checks.
 */
package com.velverix.enterprisecontact.data;

import java.util.Arrays;

public class StaffBriefInfo
{
    private String name; // 姓名
    private String phoneNum; // 电话号码
    private String title; // 职位头衔
    private String enterpriseName; // 企业名称
    private String deptName; // 部门名称
    private int id; // 员工ID
    /**
     * These are the department and enterprise ids. Their accessors are spelled getDeptID/setDeptID
     * and getEntID/setEntID, which differs from the field names.
     */
    private int deptId;
    private int entId;
    private int isHidden;// 是否隐藏
    
    private byte[] headIcon; // 头像数据
    
    public int getDeptID()
    {
        return deptId;
    }
    
    public String getDeptName()
    {
        return deptName;
    }
    
    public int getEntID()
    {
        return entId;
    }
    
    public String getEnterpriseName()
    {
        return enterpriseName;
    }
    
    /**
     * Returns the stored array itself, so a caller that writes into it changes this object's
     * avatar data. setHeadIcon likewise keeps the caller's array.
     */
    public byte[] getHeadIcon()
    {
        return headIcon;
    }
    
    public int getId()
    {
        return id;
    }
    
    public int getIs_hidden()
    {
        return isHidden;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getPhoneNum()
    {
        return phoneNum;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setDeptID(int deptId)
    {
        this.deptId = deptId;
    }
    
    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }
    
    public void setEntID(int entId)
    {
        this.entId = entId;
    }
    
    public void setEnterpriseName(String enterpriseName)
    {
        this.enterpriseName = enterpriseName;
    }
    
    public void setHeadIcon(byte[] headIcon)
    {
        this.headIcon = headIcon;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public void setIs_hidden(int isHidden)
    {
        this.isHidden = isHidden;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setPhoneNum(String phoneNum)
    {
        this.phoneNum = phoneNum;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    @Override
    public String toString()
    {
        // Arrays.toString prints every avatar byte, so this string grows with the image size; a
        // null array prints as null.
        return "StaffBriefInfo [name=" + name + ", phoneNum=" + phoneNum + ", title=" + title + ", enterpriseName=" + enterpriseName + ", deptName=" + deptName + ", id=" + id + ", deptID=" + deptId + ", entID=" + entId + ", is_hidden=" + isHidden + ", headIcon=" + Arrays.toString(headIcon) + "]";
    }
}
