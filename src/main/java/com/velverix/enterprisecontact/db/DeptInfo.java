/*
 * Describes one staff member's post in a department: the department id, manager flag, job title
 * and sort factor, as plain getters and setters with a toString for logging.
 */
package com.velverix.enterprisecontact.db;

public class DeptInfo {
    /**
     * 部门ID
     */
    private int dept_id;

    /**
     * 是否经理
     */
    private int is_manager;

    /**
     * 职务
     */
    private String title;

    /**
     * 排序因子
     */
    private int sort_factor;

    public int getDept_id() {
        return dept_id;
    }

    public int getIs_manager() {
        return is_manager;
    }

    public int getSort_factor() {
        return sort_factor;
    }

    public String getTitle() {
        return title;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public void setIs_manager(int is_manager) {
        this.is_manager = is_manager;
    }

    public void setSort_factor(int sort_factor) {
        this.sort_factor = sort_factor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints all four fields.
     */
    @Override
    public String toString() {
        return "DeptInfo [dept_id=" + dept_id + ", is_manager=" + is_manager + ", title=" + title
                + ", sort_factor=" + sort_factor + "]";
    }

}
