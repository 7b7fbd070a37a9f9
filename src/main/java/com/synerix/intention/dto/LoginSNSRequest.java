/*
 * Third-party login request: sns_type, sns_token and sns_uid identify the external account in
 * place of user and pass, and it carries the same plat, push_userid and push_channelid fields as
 * LoginRequest.
 */
package com.synerix.intention.dto;

/**
 * 第三方登录请求
 */
public class LoginSNSRequest extends BaseRequest {
	private String sns_type;
	private String sns_token;
	private String sns_uid;
	private String plat;
	private String push_userid;
	private String push_channelid;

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

	public String getPlat() {
		return plat;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	public String getPush_userid() {
		return push_userid;
	}

	public void setPush_userid(String push_userid) {
		this.push_userid = push_userid;
	}

	public String getPush_channelid() {
		return push_channelid;
	}

	public void setPush_channelid(String push_channelid) {
		this.push_channelid = push_channelid;
	}
}
