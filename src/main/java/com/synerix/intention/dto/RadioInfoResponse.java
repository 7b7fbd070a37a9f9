package com.synerix.intention.dto;

/**
 * 电台详情返回
 */
public class RadioInfoResponse extends BaseResponse {

	/**
	 * 电台条目
	 */
	public static class RadioInfoItem {
		private String id;
		private String title;
		private String intro;
		private String pic;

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
	}
}
