/*
 * One page of comments on a post, the next page number and art_info describing the post itself,
 * alongside the BaseResponse status fields.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.ArtInfo;
import com.synerix.intention.entity.Comment;

import java.util.List;

/**
 * 评论列表返回
 */
public class CommentResponse extends BaseResponse {
	private List<Comment> items;
	/**
	 * next_page is an int here, unlike the String form used by the post list responses.
	 */
	private int next_page;
	private ArtInfo art_info;

	public List<Comment> getItems() {
		return items;
	}

	public void setItems(List<Comment> items) {
		this.items = items;
	}

	public int getNext_page() {
		return next_page;
	}

	public void setNext_page(int next_page) {
		this.next_page = next_page;
	}

	public ArtInfo getArt_info() {
		return art_info;
	}

	public void setArt_info(ArtInfo art_info) {
		this.art_info = art_info;
	}
}
