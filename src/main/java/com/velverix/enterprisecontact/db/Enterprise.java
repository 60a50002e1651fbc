/*
 * Plain bean for one enterprise: a local row id plus the name, code and ent_key, which is the key
 * the app uses to link server data to local rows.
 */
package com.velverix.enterprisecontact.db;

public class Enterprise {

	/**
	 * 本地企业id，非服务端企业id
	 */
	private int id;

	/**
	 * ent_name	String	企业名称
	 */
	private String ent_name;
	/**
	 * ent_key	String	企业唯一标识(作为客户端关联企业的关键字)
	 */
	private String ent_key;

	/**
	 * ent_code	String	企业编号，或代号
	 */
	private String ent_code;

	public String getEnt_code() {
		return ent_code;
	}

	public String getEnt_key() {
		return ent_key;
	}

	public String getEnt_name() {
		return ent_name;
	}

	/**
	 * Local id only; EnterpriseDao.saveEnterprises treats 0 as unset and leaves it out of the
	 * stored row.
	 */
	public int getId() {
		return id;
	}

	public void setEnt_code(String ent_code) {
		this.ent_code = ent_code;
	}

	public void setEnt_key(String ent_key) {
		this.ent_key = ent_key;
	}

	public void setEnt_name(String ent_name) {
		this.ent_name = ent_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "Enterprise [id=" + id + ", ent_name=" + ent_name + ", ent_key="
				+ ent_key + ", ent_code=" + ent_code + "]";
	}

}
