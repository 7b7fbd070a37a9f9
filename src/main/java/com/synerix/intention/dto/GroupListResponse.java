/*
 * A group's post list: belong_info describes the group as a GroupOffice, items holds its Merge
 * entries, and next_page is kept as a String that the caller must parse.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.GroupOffice;
import com.synerix.intention.entity.Merge;

import java.util.List;

/**
 * 小组的帖子列表返回
 */
public class GroupListResponse extends BaseResponse {
	private GroupOffice belong_info;
	private List<Merge> items;
	private String next_page;

	public GroupOffice getBelong_info() {
		return belong_info;
	}

	public void setBelong_info(GroupOffice belong_info) {
		this.belong_info = belong_info;
	}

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
