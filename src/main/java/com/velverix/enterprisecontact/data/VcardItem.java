/*
 * Holds one contact card: a name, a main phone, an enterprise name, a title, an email and a list
 * of ExtraPhone entries, all set through setters with no checks.
 */
package com.velverix.enterprisecontact.data;

import java.util.ArrayList;

public class VcardItem {

	private String name;
	private String phone;
	private String enterpriseName;
	private String title;
	private String email;
	/**
	 * Starts null rather than empty, so code that reads it must check for null before iterating.
	 */
	private ArrayList<ExtraPhone> extraPhone;

	public String getEmail () {
		return email;
	}

	public String getEnterpriseName () {
		return enterpriseName;
	}

	public ArrayList<ExtraPhone> getExtraPhone () {
		return extraPhone;
	}

	public String getName () {
		return name;
	}

	public String getPhone () {
		return phone;
	}

	public String getTitle () {
		return title;
	}

	public void setEmail ( String email ) {
		this.email = email;
	}

	public void setEnterpriseName ( String enterpriseName ) {
		this.enterpriseName = enterpriseName;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void setExtraPhone ( ArrayList<ExtraPhone> extraPhone ) {
		this.extraPhone = extraPhone;
	}

	public void setName ( String name ) {
		this.name = name;
	}

	public void setPhone ( String phone ) {
		this.phone = phone;
	}

	public void setTitle ( String title ) {
		this.title = title;
	}

	@Override
	public String toString () {
		// The list part relies on ArrayList.toString, which prints each element through its own
		// toString, or prints null when no list was set.
		return "VcardItem [name=" + name + ", phone=" + phone + ", enterpriseName=" + enterpriseName + ", title="
			   + title + ", email=" + email + ", extraPhone=" + extraPhone + "]";
	}

}
