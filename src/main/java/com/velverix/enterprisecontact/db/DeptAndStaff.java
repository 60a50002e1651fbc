/*
 * Holds one entry of a list that mixes departments and staff members, with isDept marking which
 * kind it is; department entries use name, count and deptID, staff entries the person fields. It
 * is a plain Serializable bean with getters, setters and a toString that prints all fourteen
 * fields.
 */
package com.velverix.enterprisecontact.db;

import java.io.Serializable;

/**
 * 部门或人员节点对象
 */
public class DeptAndStaff implements Serializable {

	/**
	 * 是否为部门
	 */
	private int isDept;

	/**
	 * 部门名称/人员姓名
	 */
	private String name;

	/**
	 * 部门人员总数
	 */
	private int count;

	/**
	 * 部门id
	 */
	private int deptID;

	/**
	 * 员工所在企业id
	 */
	private int entID;

	/**
	 * 人员id
	 */
	private int stffID;

	/**
	 * 手机号
	 */
	private String phone;

	private String vNumeber;

	/**
	 * 排序因子
	 */
	private int sort_factor;

	/**
	 * 是否隐藏手机号
	 */
	private int isHidden;
	
	/**
	 * 是否经理
	 */
	private int is_manager;
	
	/**
	 * 职务
	 */
	private String title;
	

	private String name_py_full;
	
	private String email;

	/**
	 * Static, so it returns the same fixed long regardless of any instance.
	 */
	public static long getSerialversionuid() {
		return 6571312255385947923L;
	}

	public int getCount() {
		return count;
	}

	public int getDeptID() {
		return deptID;
	}

	public String getEmail() {
		return email;
	}

	public int getEntID() {
		return entID;
	}

	/**
	 * The flag is an int, not a boolean, so callers compare it as a number.
	 */
	public int getIsDept() {
		return isDept;
	}

	public int getIsHidden() {
		return isHidden;
	}

	public int getIs_manager() {
		return is_manager;
	}

	public String getName() {
		return name;
	}

	public String getName_py_full() {
		return name_py_full;
	}

	public String getPhone() {
		return phone;
	}

	public int getSort_factor() {
		return sort_factor;
	}

	public int getStffID() {
		return stffID;
	}

	public String getTitle() {
		return title;
	}

	public String getvNumeber() {
		return vNumeber;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDeptID(int deptID) {
		this.deptID = deptID;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEntID(int entID) {
		this.entID = entID;
	}

	public void setIsDept(int isDept) {
		this.isDept = isDept;
	}

	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}

	public void setIs_manager(int is_manager) {
		this.is_manager = is_manager;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setName_py_full(String name_py_full) {
		this.name_py_full = name_py_full;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSort_factor(int sort_factor) {
		this.sort_factor = sort_factor;
	}

	public void setStffID(int stffID) {
		this.stffID = stffID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setvNumeber(String vNumeber) {
		this.vNumeber = vNumeber;
	}

	@Override
	public String toString() {
		return "DeptAndStaff [isDept=" + isDept + ", name=" + name + ", count="
				+ count + ", deptID=" + deptID + ", entID=" + entID
				+ ", stffID=" + stffID + ", phone=" + phone + ", vNumeber="
				+ vNumeber + ", sort_factor=" + sort_factor + ", isHidden="
				+ isHidden + ", is_manager=" + is_manager + ", title=" + title
				+ ", name_py_full=" + name_py_full + ", email=" + email + "]";
	}

}
