/*
 * A page of random Post items with next_page, plus the two time values current and date. Paging
 * and time values are all kept as strings, so the caller must parse them before comparing or doing
 * arithmetic.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.Post;

import java.util.List;

/**
 * 随机帖子返回：current为服务器时间，date为穿越到的日期
 */
public class RandomResponse extends BaseResponse {
	private List<Post> items;
	private String next_page;
	private String current;
	private String date;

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

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
