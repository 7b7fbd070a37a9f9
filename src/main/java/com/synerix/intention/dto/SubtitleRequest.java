/*
 * Request for posting a subtitle image. It carries the poster's identity (uid, user, pass, token),
 * the chosen template in tmp_id, up to five caption lines in text1 to text5, an anon flag and
 * topic tag data. Every value is a String, so flags and ids travel as text.
 */
package com.synerix.intention.dto;

/**
 * 字幕发帖请求
 */
public class SubtitleRequest extends BaseRequest {
	private String uid;
	private String user;
	private String pass;
	private String token;
	private String title;
	private String tmp_id;
	/**
	 * The five lines are separate fields rather than a list, so a sixth line would need new fields
	 * and accessors. Lines that are never set stay null.
	 */
	private String text1;
	private String text2;
	private String text3;
	private String text4;
	private String text5;
	private String anon;
	/**
	 * Both the tag name and its tag_id are carried, and nothing here keeps the two consistent with
	 * each other.
	 */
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

	public String getTmp_id() {
		return tmp_id;
	}

	public void setTmp_id(String tmp_id) {
		this.tmp_id = tmp_id;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public String getText4() {
		return text4;
	}

	public void setText4(String text4) {
		this.text4 = text4;
	}

	public String getText5() {
		return text5;
	}

	public void setText5(String text5) {
		this.text5 = text5;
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
