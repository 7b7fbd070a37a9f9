/*
 * Request for registering through a third-party account. It has the same user, email and pass
 * fields as SignupRequest, plus four sns_ fields for the external account's type, token, uid and
 * avatar. It extends BaseRequest directly rather than SignupRequest, so a change to one
 * registration request is not inherited by the other.
 */
package com.synerix.intention.dto;

/**
 * 第三方注册请求
 */
public class SignupSNSRequest extends BaseRequest {
	private String user;
	private String email;
	private String pass;
	private String sns_type;
	private String sns_token;
	private String sns_uid;
	private String sns_avatar;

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

	public String getSns_type() {
		return sns_type;
	}

	public void setSns_type(String sns_type) {
		this.sns_type = sns_type;
	}

	public String getSns_token() {
		return sns_token;
	}

	public void setSns_token(String sns_token) {
		this.sns_token = sns_token;
	}

	public String getSns_uid() {
		return sns_uid;
	}

	public void setSns_uid(String sns_uid) {
		this.sns_uid = sns_uid;
	}

	public String getSns_avatar() {
		return sns_avatar;
	}

	public void setSns_avatar(String sns_avatar) {
		this.sns_avatar = sns_avatar;
	}
}
