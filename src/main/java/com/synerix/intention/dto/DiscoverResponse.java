/*
 * Discover page reply: one Banner, a list of Column entries and a list of GroupOffice groups, on
 * top of BaseResponse. Each is a plain field read through a getter, and the lists stay null when
 * never set.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.Banner;
import com.synerix.intention.entity.Column;
import com.synerix.intention.entity.GroupOffice;

import java.util.List;

/**
 * 发现页返回：横幅、栏目和小组
 */
public class DiscoverResponse extends BaseResponse {
	private Banner banner;
	private List<Column> column;
	private List<GroupOffice> group;

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	public List<Column> getColumn() {
		return column;
	}

	public void setColumn(List<Column> column) {
		this.column = column;
	}

	public List<GroupOffice> getGroup() {
		return group;
	}

	public void setGroup(List<GroupOffice> group) {
		this.group = group;
	}
}
