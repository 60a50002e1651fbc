/*
 * Holds a reply made of an integer code, a message and a value string, each set and read back
 * unchanged.
 */
package com.velverix.enterprisecontact.data;

public class UpdatePwdResponse {

	/**
	 * A primitive int, so it reads 0 until setCode is called.
	 */
	private int code;
	private String message;
	private String value;

	public int getCode () {
		return code;
	}

	public String getMessage () {
		return message;
	}

	public String getValue () {
		return value;
	}

	public void setCode ( int code ) {
		this.code = code;
	}

	public void setMessage ( String message ) {
		this.message = message;
	}

	public void setValue ( String value ) {
		this.value = value;
	}

	@Override
	public String toString () {
		return "UpdatePwdResponse [code=" + code + ", message=" + message + ", value=" + value + "]";
	}
}
