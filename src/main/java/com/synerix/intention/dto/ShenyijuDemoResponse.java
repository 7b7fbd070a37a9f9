/*
 * Response carrying one template image address in yijuurl alongside the BaseResponse fields.
 */
package com.synerix.intention.dto;

/**
 * 深一句模板图片返回
 */
public class ShenyijuDemoResponse extends BaseResponse {
	private String yijuurl;

	public String getYijuurl() {
		return yijuurl;
	}

	public void setYijuurl(String yijuurl) {
		this.yijuurl = yijuurl;
	}
}
