/*
 * Reply for a user's home page: info holds the profile as a MineInfo, items holds that user's
 * posts, and next_page is kept as a String. The profile is a static nested class, so it can be
 * created on its own.
 */
package com.synerix.intention.dto;

import com.synerix.intention.entity.Post;

import java.util.List;

/**
 * 用户主页返回：用户信息和他的帖子
 */
public class MinePageListResponse extends BaseResponse {
	private MineInfo info;
	private List<Post> items;
	private String next_page;

	public MineInfo getInfo() {
		return info;
	}

	public void setInfo(MineInfo info) {
		this.info = info;
	}

	public List<Post> getItems() {
		return items;
	}

	public void setItems(List<Post> items) {
		this.items = items;
	}

	public String getNext_page() {
		return next_page;
	}

	public void setNext_page(String next_page) {
		this.next_page = next_page;
	}

	/**
	 * 用户信息
	 */
	public static class MineInfo {
		/**
		 * Every MineInfo field is a String, including artnum and regtime, so the caller must
		 * convert them before any arithmetic or date handling.
		 */
		private String uid;
		private String user;
		private String avatar;
		private String artnum;
		private String regtime;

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

		public String getArtnum() {
			return artnum;
		}

		public void setArtnum(String artnum) {
			this.artnum = artnum;
		}

		public String getRegtime() {
			return regtime;
		}

		public void setRegtime(String regtime) {
			this.regtime = regtime;
		}
	}
}
