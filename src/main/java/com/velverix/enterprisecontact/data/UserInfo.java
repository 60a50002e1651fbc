/*
 * Pairs one phone number with a list of UserInEnterprise entries.
 */
package com.velverix.enterprisecontact.data;

import java.util.ArrayList;

public class UserInfo {

	private String phone;
	private ArrayList<UserInEnterprise> list;

	public ArrayList<UserInEnterprise> getList () {
		return list;
	}

	public String getPhone () {
		return phone;
	}

	/**
	 * Stores the given list by reference, so later changes made by the caller show through
	 * getList.
	 */
	public void setList ( ArrayList<UserInEnterprise> list ) {
		this.list = list;
	}

	public void setPhone ( String phone ) {
		this.phone = phone;
	}

	@Override
	public String toString () {
		return "UserInfo [phone=" + phone + ", list=" + list + "]";
	}

}
