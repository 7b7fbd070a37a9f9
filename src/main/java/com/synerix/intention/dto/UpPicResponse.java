/*
 * Response returning the uploaded picture's address in pic_url, alongside the BaseResponse fields.
 */
package com.synerix.intention.dto;

/**
 * 上传图片返回
 */
public class UpPicResponse extends BaseResponse {
	private String pic_url;

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}
