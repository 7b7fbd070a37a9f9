/*
 * Response with a page of Shenyiju templates and an int next_page. An unset next_page reads as 0,
 * since int fields default to zero.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.Shenyiju;

import java.util.List;

/**
 * 深一句模板列表返回
 */
public class ShenyijuListResponse extends BaseResponse {
	private List<Shenyiju> items;
	private int next_page;

	public List<Shenyiju> getItems() {
		return items;
	}

	public void setItems(List<Shenyiju> items) {
		this.items = items;
	}

	public int getNext_page() {
		return next_page;
	}

	public void setNext_page(int next_page) {
		this.next_page = next_page;
	}
}
