/*
 * Request body for posting a comment: the user's identity and credentials (uid, user, pass,
 * token), the target art_id, the comment text and referuser. Values are only stored and read back
 * through getters and setters.
 */
package com.synerix.intention.dto;

/**
 * 添加评论请求
 */
public class AddCmtRequest extends BaseRequest {
	/**
	 * Every field is a String, including uid and art_id, so numeric ids must be turned into text
	 * by the caller.
	 */
	private String uid;
	private String user;
	private String pass;
	private String token;
	private String art_id;
	private String content;
	private String referuser;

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

	public String getArt_id() {
		return art_id;
	}

	public void setArt_id(String art_id) {
		this.art_id = art_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReferuser() {
		return referuser;
	}

	public void setReferuser(String referuser) {
		this.referuser = referuser;
	}
}
