package com.synerix.intention.dto;

/**
 * 话题详情返回
 */
public class TopicDetailResponse extends BaseResponse {

	/**
	 * 话题详情
	 */
	public static class Detail {
		private String tag;
		private String topic_url;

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
	}
}
