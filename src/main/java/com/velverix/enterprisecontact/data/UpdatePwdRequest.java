/*
 * Holds a tel, a code and a new password as plain strings with no checks; UpdatePwdByPwdRequest
 * extends it and adds the current password.
 */
package com.velverix.enterprisecontact.data;

public class UpdatePwdRequest {

	private String tel;
	private String code;
	private String newPassWord;

	public String getCode () {
		return code;
	}

	public String getNewPassWord () {
		return newPassWord;
	}

	public String getTel () {
		return tel;
	}

	public void setCode ( String code ) {
		this.code = code;
	}

	public void setNewPassWord ( String newPassWord ) {
		this.newPassWord = newPassWord;
	}

	public void setTel ( String tel ) {
		this.tel = tel;
	}

	@Override
	public String toString () {
		// Subclasses that override toString, such as UpdatePwdByPwdRequest, do not include this
		// output.
		return "UpdatePwdRequest [tel=" + tel + ", code=" + code + ", newPassWord=" + newPassWord + "]";
	}
}
