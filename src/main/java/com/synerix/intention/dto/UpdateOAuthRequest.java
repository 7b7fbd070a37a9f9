/*
 * Request to bind a third-party account. It carries the account fields type, uid, token, user and
 * pass, plus sns_type, sns_uid and sns_token for the external account. Unlike SignupSNSRequest, it
 * has no sns_avatar or email.
 */
package com.synerix.intention.dto;

/**
 * 绑定第三方账号请求
 */
public class UpdateOAuthRequest extends BaseRequest {
	/**
	 * type is a separate field from sns_type. Both are free Strings, and nothing here ties their
	 * values together.
	 */
	private String type;
	private String uid;
	private String token;
	private String user;
	private String pass;
	private String sns_type;
	private String sns_uid;
	private String sns_token;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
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

	public String getSns_uid() {
		return sns_uid;
	}

	public void setSns_uid(String sns_uid) {
		this.sns_uid = sns_uid;
	}

	public String getSns_token() {
		return sns_token;
	}

	public void setSns_token(String sns_token) {
		this.sns_token = sns_token;
	}
}
