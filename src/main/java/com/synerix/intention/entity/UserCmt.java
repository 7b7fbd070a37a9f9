/*
 * One of the user's comments. id and up are Integer and may be null, while art_id and time are
 * primitives that read 0 when unset. type is a String code.
 */
package com.synerix.intention.entity;

/**
 * 我的评论：type 1帖子，2播报，3电台；art_id为它所在的帖子或条目
 */
public class UserCmt {
	private Integer id;
	/**
	 * A primitive int, so a missing parent reads as 0 rather than null.
	 */
	private int art_id;
	private String content;
	private long time;
	private String type;
	private Integer up;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getArt_id() {
		return art_id;
	}

	public void setArt_id(int art_id) {
		this.art_id = art_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getUp() {
		return up;
	}

	public void setUp(Integer up) {
		this.up = up;
	}
}
