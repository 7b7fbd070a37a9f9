/*
 * One page of ActiveItem tag entries and the number of the next page, alongside the ok, error and
 * commondata fields inherited from BaseResponse.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.ActiveItem;

import java.util.List;

/**
 * 话题标签列表返回
 */
public class ActivesResponse extends BaseResponse {
	private List<ActiveItem> items;
	/**
	 * next_page is an int here, while several other list responses in this package keep it as a
	 * String.
	 */
	private int next_page;

	public List<ActiveItem> getItems() {
		return items;
	}

	public void setItems(List<ActiveItem> items) {
		this.items = items;
	}

	public int getNext_page() {
		return next_page;
	}

	public void setNext_page(int next_page) {
		this.next_page = next_page;
	}
}
