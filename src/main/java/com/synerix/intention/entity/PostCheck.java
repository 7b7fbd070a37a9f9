/*
 * A post awaiting review, with a String id, title, media and an int attr that reads 0 when never
 * set. Unlike Post, its id is a String.
 */
package com.synerix.intention.entity;

/**
 * 待审核的帖子
 */
public class PostCheck {
	private String id;
	private String title;
	private String media;
	private int attr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public int getAttr() {
		return attr;
	}

	public void setAttr(int attr) {
		this.attr = attr;
	}
}
