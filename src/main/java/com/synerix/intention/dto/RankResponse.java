/*
 * Response for a ranking list: a page of RankUser entries plus a next_page marker, adding only
 * these two fields to BaseResponse. Each RankUser holds one listed user's uid, name, avatar and
 * the count used for ranking.
 */
package com.synerix.intention.dto;

import java.util.List;

/**
 * 排行榜返回
 */
public class RankResponse extends BaseResponse {
	private List<RankUser> items;
	/**
	 * A String here, while ShenyijuListResponse, TopicDetailResponse and UserCmtResponse use an
	 * int, so paging is handled differently by response type.
	 */
	private String next_page;

	public List<RankUser> getItems() {
		return items;
	}

	public void setItems(List<RankUser> items) {
		this.items = items;
	}

	public String getNext_page() {
		return next_page;
	}

	public void setNext_page(String next_page) {
		this.next_page = next_page;
	}

	/**
	 * 榜上的用户：num为排名依据的数量
	 */
	public static class RankUser {
		private String uid;
		private String user;
		private String avatar;
		private String num;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}
	}
}
