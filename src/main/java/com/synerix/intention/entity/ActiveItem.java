/*
 * Topic tag pair: a tag_id and its display name tag, both Strings with plain accessors.
 */
package com.synerix.intention.entity;

/**
 * 话题标签
 */
public class ActiveItem {
	private String tag_id;
	private String tag;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
