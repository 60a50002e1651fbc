/*
 * Describes one user's entry in one enterprise: the user's name, the enterprise key, name and id,
 * a v_number string and an is_hidden int. Getter and setter names copy the snake_case field names,
 * such as getEnt_id, and UserInfo keeps a list of these under one phone.
 */
package com.velverix.enterprisecontact.data;

public class UserInEnterprise {

	private String name;
	private String ent_key;
	private String ent_name;
	private String v_number;
	/**
	 * is_hidden and ent_id are primitive ints that default to 0, so an unset value reads the same
	 * as an explicit 0.
	 */
	private int is_hidden;
	private int ent_id;


	public int getEnt_id () {
		return ent_id;
	}

	public String getEnt_key () {
		return ent_key;
	}

	public String getEnt_name () {
		return ent_name;
	}

	public int getIs_hidden () {
		return is_hidden;
	}

	public String getName () {
		return name;
	}

	public String getV_number () {
		return v_number;
	}

	public void setEnt_id ( int ent_id ) {
		this.ent_id = ent_id;
	}

	public void setEnt_key ( String ent_key ) {
		this.ent_key = ent_key;
	}

	public void setEnt_name ( String ent_name ) {
		this.ent_name = ent_name;
	}

	public void setIs_hidden ( int is_hidden ) {
		this.is_hidden = is_hidden;
	}

	public void setName ( String name ) {
		this.name = name;
	}

	public void setV_number ( String v_number ) {
		this.v_number = v_number;
	}

	@Override
	public String toString () {
		// Joins every field into one line, with null strings printed as null.
		return "UserInEnterprise [name=" + name + ", ent_key=" + ent_key + ", ent_name=" + ent_name + ", v_number=" + v_number
			   + ", is_hidden=" + is_hidden + ", ent_id=" + ent_id + "]";
	}

}
