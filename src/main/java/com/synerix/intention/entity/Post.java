package com.synerix.intention.entity;

import com.synerix.intention.dto.BaseResponse;

/**
 * 帖子
 */
public class Post extends BaseResponse {
	private int id;
	private String title;
	private String media;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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
}
