/*
 * A subtitle template together with the user's caption text: id, name, num and tmp_url, five text
 * lines and five y values. The class is Serializable, and getYMax chooses one of the y values from
 * a count string.
 */
package com.synerix.intention.entity;

import java.io.Serializable;

/**
 * 字幕模板和用户写的字幕
 */
public class SubImg implements Serializable {
	/**
	 * Fixed at 1L so the serialized form keeps this id even after fields change. Changing the
	 * value makes earlier serialized objects fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String num;
	private String tmp_url;
	private String text1;
	private String text2;
	private String text3;
	private String text4;
	private String text5;
	private String y1;
	private String y2;
	private String y3;
	private String y4;
	private String y5;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public String getText4() {
		return text4;
	}

	public void setText4(String text4) {
		this.text4 = text4;
	}

	public String getText5() {
		return text5;
	}

	public void setText5(String text5) {
		this.text5 = text5;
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

	/**
	 * 最后一行字幕的纵坐标：num为字幕行数
	 */
	public String getYMax(String num) {
		// Matches only the exact strings "5", "4" and "3", and calling equals on the literal keeps
		// a null num from throwing. Example: "4" returns y4, while "2", "1", null or " 5" with a
		// leading space all fall through to y2.
		if ("5".equals(num)) {
			return y5;
		} else if ("4".equals(num)) {
			return y4;
		} else if ("3".equals(num)) {
			return y3;
		}
		return y2;
	}
}
