/*
 * Serializable record of one department. It holds ids for the department itself, its parent and
 * its enterprise, a display name with full and initial pinyin forms, a sort factor and a member
 * count. Values are only stored and returned; nothing here validates, sorts or counts them.
 * OrgInfo holds lists of these.
 */
package com.velverix.enterprisecontact.data;

import java.io.Serializable;

/**
 * Every field is an int or a String, so Java serialization can write an instance without needing
 * any other class to be Serializable.
 */
public class Department implements Serializable
{
    private String name;//部门名称

    private int id;//部门id

    private int parentId;//父部门id

    private int entId;//企业id

    private int sortFactor;//部门排序因子

    private String namePyFull;//部门名称全拼

    private String namePyInitial;//部门名称简拼

    private int memberCount;//部门成员人数

    /**
     * Getter and setter names keep snake_case property names such as ent_id and member_count
     * rather than the camelCase field names.
     */
    public int getEnt_id()
    {
        return entId;
    }

    public int getId()
    {
        return id;
    }

    public int getMember_count()
    {
        return memberCount;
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

    public int getParent_id()
    {
        return parentId;
    }

    public int getSort_factor()
    {
        return sortFactor;
    }

    public void setEnt_id(int entId)
    {
        this.entId = entId;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMember_count(int memberCount)
    {
        this.memberCount = memberCount;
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

    public void setParent_id(int parentId)
    {
        this.parentId = parentId;
    }

    public void setSort_factor(int sortFactor)
    {
        this.sortFactor = sortFactor;
    }

    @Override
    public String toString()
    {
        return "Department [id=" + id + ", parent_id=" + parentId + ", name=" + name + ", ent_id=" + entId + ", sort_factor=" + sortFactor + ", name_py_full=" + namePyFull + ", name_py_initial=" + namePyInitial + ", member_count=" + memberCount + "]";
    }
}
