/*
 * Request body that adds the current password to the inherited tel, code and new password.
 */
package com.velverix.enterprisecontact.data;

public class UpdatePwdByPwdRequest extends UpdatePwdRequest {

	private String passWord;

	public String getPassWord () {
		return passWord;
	}

	public void setPassWord ( String passWord ) {
		this.passWord = passWord;
	}

	@Override
	public String toString () {
		// Prints only passWord, not the inherited fields.
		return "UpdatePwdByPwdRequest [passWord=" + passWord + "]";
	}

}
