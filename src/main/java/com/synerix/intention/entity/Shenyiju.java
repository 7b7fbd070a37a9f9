package com.synerix.intention.entity;

/**
 * 深一句模板
 */
public class Shenyiju {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
