/*
 * Request body for publishing an image or photo post: the author's identity and credentials, the
 * title, anon, the tag and its tag_id. Fields are plain strings, set through setters and read back
 * through getters.
 */
package com.synerix.intention.dto;

/**
 * 图片、拍照发帖请求
 */
public class AddPostRequest extends BaseRequest {
	private String uid;
	private String user;
	private String pass;
	private String token;
	private String title;
	/**
	 * anon is a String, not a boolean, so the caller passes it in the text form the server
	 * expects.
	 */
	private String anon;
	private String tag;
	private String tag_id;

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

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAnon() {
		return anon;
	}

	public void setAnon(String anon) {
		this.anon = anon;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
}
