/*
 * Holds an article's three counters as strings, the group it belongs to and a list of related
 * articles, each kept as an id and a title; every field starts null and is only read or written
 * through plain accessors.
 */
package com.synerix.intention.entity;

import java.util.List;

public class ArtInfo {
	/**
	 * The counters are strings, so callers that need numbers must parse them and cope with null.
	 */
	private String art_cmt_num;
	private String art_share_num;
	private String art_up_num;
	private GroupOffice belong_group;
	private List<RelatedArt> related_art;

	public String getArt_share_num() {
		return art_share_num;
	}

	public void setArt_share_num(String art_share_num) {
		this.art_share_num = art_share_num;
	}

	public String getArt_cmt_num() {
		return art_cmt_num;
	}

	public void setArt_cmt_num(String art_cmt_num) {
		this.art_cmt_num = art_cmt_num;
	}

	public String getArt_up_num() {
		return art_up_num;
	}

	public void setArt_up_num(String art_up_num) {
		this.art_up_num = art_up_num;
	}

	public List<RelatedArt> getRelated_art() {
		return related_art;
	}

	public void setRelated_art(List<RelatedArt> related_art) {
		this.related_art = related_art;
	}

	public GroupOffice getBelong_group() {
		return belong_group;
	}

	public void setBelong_group(GroupOffice belong_group) {
		this.belong_group = belong_group;
	}

	/**
	 * RelatedArt is a non-static inner class, so creating one needs an enclosing ArtInfo instance.
	 */
	public class RelatedArt {
		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
