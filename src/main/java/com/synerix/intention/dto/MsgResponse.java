/*
 * One page of system messages with an int next_page. MsgItem is a non-static inner class, so each
 * instance belongs to an enclosing MsgResponse. Its equals and hashCode look only at id, so lists
 * and sets treat two messages with the same id as one, and DBMsg copies these items into the local
 * msgs table.
 */
package com.synerix.intention.dto;

import java.util.List;

/**
 * 系统消息列表返回
 */
public class MsgResponse extends BaseResponse {
	private List<MsgItem> items;
	private int next_page;

	public List<MsgItem> getItems() {
		return items;
	}

	public void setItems(List<MsgItem> items) {
		this.items = items;
	}

	public int getNext_page() {
		return next_page;
	}

	public void setNext_page(int next_page) {
		this.next_page = next_page;
	}

	/**
	 * 一条系统消息：别人对我的帖子和评论做了什么，或审核结果；id相同即同一条
	 */
	public class MsgItem {
		private String id;
		/**
		 * status is the one MsgItem value that DBMsg lets change after it has been copied.
		 */
		private String status;
		private String type;
		private String content;
		private String from;
		private String fromuser;
		private String to;
		private String tag_id;
		private String time;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getFromuser() {
			return fromuser;
		}

		public void setFromuser(String fromuser) {
			this.fromuser = fromuser;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public String getTag_id() {
			return tag_id;
		}

		public void setTag_id(String tag_id) {
			this.tag_id = tag_id;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		@Override
		public boolean equals(Object o) {
			// Equal only when both ids are non-null and match, e.g. two items with id "42" are
			// equal even if their status differs; a null id matches nothing, not even its own
			// item.
			return o instanceof MsgItem && id != null && id.equals(((MsgItem) o).id);
		}

		@Override
		public int hashCode() {
			// Agrees with equals: the same id gives the same hash, and a null id hashes to 0.
			return id == null ? 0 : id.hashCode();
		}
	}
}
