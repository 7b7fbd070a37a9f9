/*
 * Response with a page of the user's UserCmt comments and an int next_page, which reads 0 when it
 * is never set.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.UserCmt;

import java.util.List;

/**
 * 我的评论列表返回
 */
public class UserCmtResponse extends BaseResponse {
	private List<UserCmt> items;
	private int next_page;

	public List<UserCmt> getItems() {
		return items;
	}

	public void setItems(List<UserCmt> items) {
		this.items = items;
	}

	public int getNext_page() {
		return next_page;
	}

	public void setNext_page(int next_page) {
		this.next_page = next_page;
	}
}
