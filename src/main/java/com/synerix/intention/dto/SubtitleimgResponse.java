/*
 * Response for one subtitle template's large image: name, num, tmp_url and five values y1 to y5.
 * These mirror the same-named fields of SubImg, without its id or caption text.
 */
package com.synerix.intention.dto;

/**
 * 字幕模板大图返回
 */
public class SubtitleimgResponse extends BaseResponse {
	private String name;
	private String num;
	private String tmp_url;
	/**
	 * All five are Strings. SubImg.getYMax chooses among its own same-named fields according to a
	 * count string.
	 */
	private String y1;
	private String y2;
	private String y3;
	private String y4;
	private String y5;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTmp_url() {
		return tmp_url;
	}

	public void setTmp_url(String tmp_url) {
		this.tmp_url = tmp_url;
	}

	public String getY1() {
		return y1;
	}

	public void setY1(String y1) {
		this.y1 = y1;
	}

	public String getY2() {
		return y2;
	}

	public void setY2(String y2) {
		this.y2 = y2;
	}

	public String getY3() {
		return y3;
	}

	public void setY3(String y3) {
		this.y3 = y3;
	}

	public String getY4() {
		return y4;
	}

	public void setY4(String y4) {
		this.y4 = y4;
	}

	public String getY5() {
		return y5;
	}

	public void setY5(String y5) {
		this.y5 = y5;
	}
}
