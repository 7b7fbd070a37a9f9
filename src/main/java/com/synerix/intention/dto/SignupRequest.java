/*
 * Request for account registration holding the user name, email and password as plain Strings. The
 * setters store values without checking format or emptiness.
 */
package com.synerix.intention.dto;

/**
 * 注册请求
 */
public class SignupRequest extends BaseRequest {
	private String user;
	private String email;
	private String pass;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
