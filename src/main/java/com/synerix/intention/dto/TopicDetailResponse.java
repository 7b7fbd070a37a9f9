/*
 * Response for a topic page. Detail holds the topic's tag, topic_url address, post count and
 * introduction, while items holds a page of Post entries and next_page an int page marker.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.Post;

import java.util.List;

/**
 * 话题详情返回：话题和它的帖子
 */
public class TopicDetailResponse extends BaseResponse {
	/**
	 * Stays null unless set, whether or not items is filled.
	 */
	private Detail details;
	private List<Post> items;
	private int next_page;

	public Detail getDetails() {
		return details;
	}

	public void setDetails(Detail details) {
		this.details = details;
	}

	public List<Post> getItems() {
		return items;
	}

	public void setItems(List<Post> items) {
		this.items = items;
	}

	public int getNext_page() {
		return next_page;
	}

	public void setNext_page(int next_page) {
		this.next_page = next_page;
	}

	/**
	 * 话题详情
	 */
	public static class Detail {
		private String tag;
		private String topic_url;
		/**
		 * The post count is kept as a String, so numeric use needs parsing first.
		 */
		private String art_num;
		private String intro;

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getTopic_url() {
			return topic_url;
		}

		public void setTopic_url(String topic_url) {
			this.topic_url = topic_url;
		}

		public String getArt_num() {
			return art_num;
		}

		public void setArt_num(String art_num) {
			this.art_num = art_num;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}
	}
}
