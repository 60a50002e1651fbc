/*
 * Holds one extra phone of a staff, adding the row id and the enterprise and staff keys to the
 * ExtraPhone fields; StaffExtraPhoneDao fills all of them from staff_extra_phone.
 */
package com.velverix.enterprisecontact.db;

import com.velverix.enterprisecontact.data.ExtraPhone;

public class StaffExtraPhone extends ExtraPhone {
	private int id;
	private int ent_id;
	private int staff_id;

	public int getEnt_id() {
		return ent_id;
	}

	public int getId() {
		return id;
	}

	public int getStaff_id() {
		return staff_id;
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
		// super.toString() follows staff_id with no separator.
		return "StaffExtraPhone [id=" + id + ", ent_id=" + ent_id
				+ ", staff_id=" + staff_id + ""+super.toString() + "]";
	}
}
