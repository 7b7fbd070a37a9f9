/*
 * Banner data for the discovery page. A single picurl prefix is shared by the whole list, and each
 * BannerItems entry has a type, name, target attr and pic.
 */
package com.synerix.intention.entity;

import java.util.List;

/**
 * 发现页的横幅：picurl为图片地址的前缀（不含http://）
 */
public class Banner {
	private String picurl;
	private List<BannerItems> items;

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public List<BannerItems> getItems() {
		return items;
	}

	public void setItems(List<BannerItems> items) {
		this.items = items;
	}

	/**
	 * 一张横幅：type 1专题，2帖子，3外链，4频道，5视频；attr为对应的id或地址
	 */
	public static class BannerItems {
		/**
		 * type is an int matched against the codes listed above. An unset type reads 0, which
		 * matches none of them.
		 */
		private int type;
		private String name;
		private String attr;
		private String pic;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAttr() {
			return attr;
		}

		public void setAttr(String attr) {
			this.attr = attr;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}
	}
}
