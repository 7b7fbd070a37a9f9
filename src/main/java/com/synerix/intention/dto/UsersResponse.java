/*
 * Response mapping each uid string to its user name. A given uid can hold only one name.
 */
package com.synerix.intention.dto;

import java.util.Map;

/**
 * 聊天用户名返回：uid对应的用户名
 */
public class UsersResponse extends BaseResponse {
	private Map<String, String> users;

	public Map<String, String> getUsers() {
		return users;
	}

	public void setUsers(Map<String, String> users) {
		this.users = users;
	}
}
