/*
 * Reply carrying picurl, the address of the preview picture, alongside the BaseResponse fields.
 */
package com.synerix.intention.dto;

/**
 * 预览图片返回
 */
public class PreviewResponse extends BaseResponse {
	private String picurl;

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
