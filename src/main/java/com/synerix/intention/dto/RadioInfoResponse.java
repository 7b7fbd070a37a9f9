/*
 * Radio detail reply wrapping a single RadioInfoItem. The item keeps the entry's text, pictures
 * and counts as strings, with content holding the audio address, and playStatus is an int that
 * uses the same state codes listed for IAudioService. The item is a static nested class, so it can
 * be built and filled on its own.
 */
package com.synerix.intention.dto;

/**
 * 电台详情返回
 */
public class RadioInfoResponse extends BaseResponse {
	private RadioInfoItem item;

	public RadioInfoItem getItem() {
		return item;
	}

	public void setItem(RadioInfoItem item) {
		this.item = item;
	}

	/**
	 * 电台条目：content为音频地址，playStatus为播放状态（0停止，1播放中，4暂停）
	 */
	public static class RadioInfoItem {
		private String id;
		private String title;
		private String intro;
		private String pic;
		private String content;
		private String avatar;
		/**
		 * attr is a String here, while CheckPostResponse keeps its attr as an int.
		 */
		private String attr;
		private String cmt;
		private String share;
		private String time;
		private String view;
		/**
		 * An int field starts at 0, so an item whose playStatus is never set reads as stopped;
		 * other states only appear through setPlayStatus.
		 */
		private int playStatus;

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

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAttr() {
			return attr;
		}

		public void setAttr(String attr) {
			this.attr = attr;
		}

		public String getCmt() {
			return cmt;
		}

		public void setCmt(String cmt) {
			this.cmt = cmt;
		}

		public String getShare() {
			return share;
		}

		public void setShare(String share) {
			this.share = share;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getView() {
			return view;
		}

		public void setView(String view) {
			this.view = view;
		}

		public int getPlayStatus() {
			return playStatus;
		}

		public void setPlayStatus(int playStatus) {
			this.playStatus = playStatus;
		}
	}
}
