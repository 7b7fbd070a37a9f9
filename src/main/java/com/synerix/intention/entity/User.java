/*
 * Logged-in user's data, held entirely in String fields with plain getters and setters. It covers
 * identity (uid, user, pass, token), the w_uid and q_uid fields, and profile values from msg
 * through signtime.
 */
package com.synerix.intention.entity;

/**
 * 登录用户信息
 */
public class User {
	private String uid;
	private String user;
	private String pass;
	/**
	 * The token is held beside the password. Both are stored as given and returned unchanged by
	 * their getters.
	 */
	private String token;
	private String w_uid;
	private String q_uid;
	private String msg;
	/**
	 * issigned is a String rather than a boolean, so callers compare its text. Null means it was
	 * never set.
	 */
	private String issigned;
	private String fav;
	private String mail;
	private String cmt;
	private String art;
	private String avatar;
	/**
	 * coin and level are also Strings, so arithmetic on them needs parsing first. A non-numeric
	 * value would fail at that point.
	 */
	private String coin;
	private String sign;
	private String level;
	private String signtime;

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

	public String getW_uid() {
		return w_uid;
	}

	public void setW_uid(String w_uid) {
		this.w_uid = w_uid;
	}

	public String getQ_uid() {
		return q_uid;
	}

	public void setQ_uid(String q_uid) {
		this.q_uid = q_uid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getIssigned() {
		return issigned;
	}

	public void setIssigned(String issigned) {
		this.issigned = issigned;
	}

	public String getFav() {
		return fav;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getCmt() {
		return cmt;
	}

	public void setCmt(String cmt) {
		this.cmt = cmt;
	}

	public String getArt() {
		return art;
	}

	public void setArt(String art) {
		this.art = art;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}
}
