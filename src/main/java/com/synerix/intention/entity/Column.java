/*
 * One discovery-page column: cid, title, intro, user, pic, time and content_type, all Strings with
 * plain accessors. The class has no equality rule, so two columns with the same cid are still
 * distinct objects.
 */
package com.synerix.intention.entity;

/**
 * 发现页的栏目
 */
public class Column {
	private String cid;
	private String title;
	private String intro;
	private String user;
	private String pic;
	private String time;
	/**
	 * content_type is plain text. GroupOffice documents codes for its field of the same name, but
	 * this class does not check them.
	 */
	private String content_type;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}
}
