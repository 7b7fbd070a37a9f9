package com.synerix.intention.entity;

import com.synerix.intention.dto.BaseResponse;

import java.util.List;

/**
 * 合集
 */
public class Merge extends BaseResponse {
	private String id;
	private String title;
	private String url;
	private List<String> pic;
	private String share;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}
}
