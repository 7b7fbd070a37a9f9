/*
 * Template entry with an id and a pic, both Strings. ShenyijuListResponse holds these in its item
 * list.
 */
package com.synerix.intention.entity;

/**
 * 深一句模板
 */
public class Shenyiju {
	private String id;
	private String pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
