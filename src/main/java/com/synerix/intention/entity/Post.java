/*
 * A post with author, content, tag and counter fields, extending BaseResponse so its inherited
 * fields come along. The numeric fields are ints and time is a long, so unset numbers read 0
 * rather than null. Unlike Merge and GroupOffice, it defines no equals, so two Post objects with
 * the same id stay distinct.
 */
package com.synerix.intention.entity;

import com.synerix.intention.dto.BaseResponse;

/**
 * 帖子
 */
public class Post extends BaseResponse {
	/**
	 * id and uid are ints while tag_id is a String, so comparing a post's tag_id with numeric ids
	 * needs a conversion.
	 */
	private int id;
	private int uid;
	private String user;
	private String avatar;
	private String title;
	private String type;
	private String status;
	private String media;
	private String ori_pic;
	private int attr;
	private String attr_width;
	private String tag;
	private String tag_id;
	/**
	 * up, cmt and share are ints, so an increment past Integer.MAX_VALUE would wrap to a negative
	 * value.
	 */
	private int up;
	private int cmt;
	private int share;
	/**
	 * time is a long whose unit this class does not fix.
	 */
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getOri_pic() {
		return ori_pic;
	}

	public void setOri_pic(String ori_pic) {
		this.ori_pic = ori_pic;
	}

	public int getAttr() {
		return attr;
	}

	public void setAttr(int attr) {
		this.attr = attr;
	}

	public String getAttr_width() {
		return attr_width;
	}

	public void setAttr_width(String attr_width) {
		this.attr_width = attr_width;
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

	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}

	public int getCmt() {
		return cmt;
	}

	public void setCmt(int cmt) {
		this.cmt = cmt;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
