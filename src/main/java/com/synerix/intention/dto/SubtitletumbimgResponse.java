/*
 * Response with a page of Tumbs entries for the template list. Its next_page is a String, unlike
 * the int used by some other list responses.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.Tumbs;

import java.util.List;

/**
 * 字幕模板列表返回
 */
public class SubtitletumbimgResponse extends BaseResponse {
	private List<Tumbs> items;
	private String next_page;

	public List<Tumbs> getItems() {
		return items;
	}

	public void setItems(List<Tumbs> items) {
		this.items = items;
	}

	public String getNext_page() {
		return next_page;
	}

	public void setNext_page(String next_page) {
		this.next_page = next_page;
	}
}
