/*
 * Reply to a review vote, describing a post by id, title, media, type and original picture, plus
 * attr and attr_width, alongside the BaseResponse status fields.
 */
package com.synerix.intention.dto;

/**
 * 审核帖子返回
 */
public class CheckPostResponse extends BaseResponse {
	private String id;
	private String title;
	private String media;
	/**
	 * attr is an int while attr_width is a String, so the two are read and converted differently.
	 */
	private int attr;
	private String type;
	private String ori_pic;
	private String attr_width;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOri_pic() {
		return ori_pic;
	}

	public void setOri_pic(String ori_pic) {
		this.ori_pic = ori_pic;
	}

	public String getAttr_width() {
		return attr_width;
	}

	public void setAttr_width(String attr_width) {
		this.attr_width = attr_width;
	}
}
