/*
 * One staff member as received in a staff sync. It holds ids for the person and the enterprise,
 * the name with full and initial pinyin, the mobile number, a virtual short number and an email.
 * It also holds an int hidden flag, the departments the person belongs to and any extra phone
 * numbers. ContactInfo holds lists of these. Nothing here derives or checks values; every accessor
 * only reads or writes a field.
 */
package com.velverix.enterprisecontact.data;

import com.velverix.enterprisecontact.db.DeptInfo;

import java.util.ArrayList;

/**
 * 员工信息类
 */
public class Staff
{
    private int id;

    private int entId;//企业id

    private String name;//姓名

    private String phone;//手机号

    private String vNumber;//虚拟短号

    private String namePyFull;//全拼

    private String namePyInitial;//简拼

    private int isHidden;//是否隐藏

    private String email;//邮箱

    /**
     * Department memberships are held as a list of DeptInfo from the db package, so one staff
     * member can appear under several departments.
     */
    private ArrayList<DeptInfo> deptList;//部门信息列表

    private ArrayList<ExtraPhone> extraPhone;//额外的其他电话

    /**
     * Accessor names use snake_case, as in getDept_list, getV_number and getExtra_phone, while the
     * fields are camelCase. The list setters keep the caller's list itself rather than a copy.
     */
    public ArrayList<DeptInfo> getDept_list()
    {
        return deptList;
    }

    public String getEmail()
    {
        return email;
    }

    public int getEnt_id()
    {
        return entId;
    }

    public ArrayList<ExtraPhone> getExtra_phone()
    {
        return extraPhone;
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

    public String getName_py_full()
    {
        return namePyFull;
    }

    public String getName_py_initial()
    {
        return namePyInitial;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getV_number()
    {
        return vNumber;
    }

    public void setDept_list(ArrayList<DeptInfo> deptList)
    {
        this.deptList = deptList;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setEnt_id(int entId)
    {
        this.entId = entId;
    }

    public void setExtra_phone(ArrayList<ExtraPhone> extraPhone)
    {
        this.extraPhone = extraPhone;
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

    public void setName_py_full(String namePyFull)
    {
        this.namePyFull = namePyFull;
    }

    public void setName_py_initial(String namePyInitial)
    {
        this.namePyInitial = namePyInitial;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setV_number(String vNumber)
    {
        this.vNumber = vNumber;
    }

    @Override
    public String toString()
    {
        // Each list is printed through ArrayList's own toString, which calls toString on every
        // element; a list that is null prints as null.
        return "Staff [id=" + id + ", ent_id=" + entId + ", name=" + name + ", phone=" + phone + ", v_number=" + vNumber + ", name_py_full=" + namePyFull + ", name_py_initial=" + namePyInitial + ", is_hidden=" + isHidden + ", email=" + email + ", dept_list=" + deptList + ", extra_phone=" + extraPhone + "]";
    }
}
