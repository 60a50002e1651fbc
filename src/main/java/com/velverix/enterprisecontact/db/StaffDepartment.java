/*
 * Plain holder for one staff_department link, recording which staff belongs to which department of
 * which enterprise, plus the row id. It has no title, sort or manager fields, although StaffDao
 * writes those to the same table.
 */
package com.velverix.enterprisecontact.db;

public class StaffDepartment {
	private int id;
	private int ent_id;
	private int dept_id;
	private int staff_id;

	public int getDept_id() {
		return dept_id;
	}

	public int getEnt_id() {
		return ent_id;
	}

	public int getId() {
		return id;
	}

	public int getStaff_id() {
		return staff_id;
	}

	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}

	public void setEnt_id(int ent_id) {
		this.ent_id = ent_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStaff_id(int staff_id) {
		this.staff_id = staff_id;
	}

	@Override
	public String toString() {
		return "StaffDepartment [id=" + id + ", ent_id=" + ent_id
				+ ", dept_id=" + dept_id + ", staff_id=" + staff_id + "]";
	}
}
