/*
 * Feedback request holding the message text in content, device details (plat, model, platv, appv),
 * and the sender's uid, user and email.
 */
package com.synerix.intention.dto;

/**
 * 反馈建议请求
 */
public class SuggestRequest extends BaseRequest {
	private String content;
	/**
	 * The platform, model and both version values are free-form Strings, and nothing here
	 * restricts their format.
	 */
	private String plat;
	private String model;
	private String platv;
	private String appv;
	/**
	 * The sender identity fields are independent of content, and this class accepts null for any
	 * of them.
	 */
	private String uid;
	private String user;
	private String email;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPlat() {
		return plat;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPlatv() {
		return platv;
	}

	public void setPlatv(String platv) {
		this.platv = platv;
	}

	public String getAppv() {
		return appv;
	}

	public void setAppv(String appv) {
		this.appv = appv;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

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
}
