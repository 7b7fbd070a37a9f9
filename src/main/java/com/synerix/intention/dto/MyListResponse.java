/*
 * One page of the user's own posts as Post items, with next_page kept as a String.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.Post;

import java.util.List;

/**
 * 我的发布列表返回
 */
public class MyListResponse extends BaseResponse {
	private List<Post> items;
	private String next_page;

	public List<Post> getItems() {
		return items;
	}

	public void setItems(List<Post> items) {
		this.items = items;
	}

	public String getNext_page() {
		return next_page;
	}

	public void setNext_page(String next_page) {
		this.next_page = next_page;
	}
}
