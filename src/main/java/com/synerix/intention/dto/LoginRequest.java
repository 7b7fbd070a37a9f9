/*
 * Login request holding user and pass, plat, and the two push ids push_userid and push_channelid.
 * Every value is a String, set through setters and read back through getters.
 */
package com.synerix.intention.dto;

/**
 * 登录请求
 */
public class LoginRequest extends BaseRequest {
	private String user;
	private String pass;
	private String plat;
	private String push_userid;
	private String push_channelid;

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
