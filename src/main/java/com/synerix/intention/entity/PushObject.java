/*
 * Target of a push message: a type string and an obj_id string, both with plain accessors.
 */
package com.synerix.intention.entity;

/**
 * 推送消息打开的对象：类型和id
 */
public class PushObject {
	private String type;
	private String obj_id;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getObj_id() {
		return obj_id;
	}

	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}
}
