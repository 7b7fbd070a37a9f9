/*
 * Server reply to a new comment: the created comment's id, the author's uid and name, its content,
 * floor_id and up, alongside the BaseResponse status fields.
 */
package com.synerix.intention.dto;

/**
 * 添加评论返回
 */
public class AddCmtResponse extends BaseResponse {
	/**
	 * id and uid are boxed Integers, so they stay null rather than 0 when they are never set.
	 */
	private Integer id;
	private Integer uid;
	private String user;
	private String content;
	private String floor_id;
	private String up;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFloor_id() {
		return floor_id;
	}

	public void setFloor_id(String floor_id) {
		this.floor_id = floor_id;
	}

	public String getUp() {
		return up;
	}

	public void setUp(String up) {
		this.up = up;
	}
}
