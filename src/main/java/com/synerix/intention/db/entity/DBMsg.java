/*
 * Row model for the msgs table: it copies every field of a server MsgItem and adds a delete flag
 * that the caller supplies. CONTENT_URI addresses that table under DBHelper.AUTHORITY. Only status
 * can change after construction.
 */
package com.synerix.intention.db.entity;

import android.net.Uri;

import com.synerix.intention.db.DBHelper;
import com.synerix.intention.dto.MsgResponse.MsgItem;

/**
 * DBProvider的msgs表中的一条系统消息
 */
public class DBMsg {
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBHelper.AUTHORITY + "/msgs");

	private String id;
	private String status;
	private String type;
	private String delete_flag;
	private String tag_id;
	private String from;
	private String fromuser;
	private String to;
	private String content;
	private String time;

	/**
	 * delete_flag does not come from the server item; item must not be null, or reading its fields
	 * throws NullPointerException.
	 */
	public DBMsg(MsgItem item, String delete_flag) {
		this.id = item.getId();
		this.status = item.getStatus();
		this.type = item.getType();
		this.delete_flag = delete_flag;
		this.tag_id = item.getTag_id();
		this.from = item.getFrom();
		this.fromuser = item.getFromuser();
		this.to = item.getTo();
		this.content = item.getContent();
		this.time = item.getTime();
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The only setter, so status is the one field that can be updated after a row object is built.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public String getDelete_flag() {
		return delete_flag;
	}

	public String getTag_id() {
		return tag_id;
	}

	public String getFrom() {
		return from;
	}

	public String getFromuser() {
		return fromuser;
	}

	public String getTo() {
		return to;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
