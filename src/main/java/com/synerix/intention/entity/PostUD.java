/*
 * Record of a voted post or comment, built once through the constructor. It has no setters, and id
 * has no getter.
 */
package com.synerix.intention.entity;

import java.util.Date;

/**
 * 已顶踩过的帖子或评论：id、时间、顶或踩
 */
public class PostUD {
	private Integer id;
	private Date time;
	private Integer upOrDn;

	public PostUD(Integer id, Date time, Integer upOrDn) {
		this.id = id;
		this.time = time;
		this.upOrDn = upOrDn;
	}

	public Date getTime() {
		return time;
	}

	public Integer getUpOrDn() {
		return upOrDn;
	}
}
