/*
 * One page of Merge entries with next_page as a String, alongside the BaseResponse status fields.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.Merge;

import java.util.List;

/**
 * 合集列表返回
 */
public class MergeResponse extends BaseResponse {
	private List<Merge> items;
	private String next_page;

	public List<Merge> getItems() {
		return items;
	}

	public void setItems(List<Merge> items) {
		this.items = items;
	}

	public String getNext_page() {
		return next_page;
	}

	public void setNext_page(String next_page) {
		this.next_page = next_page;
	}
}
