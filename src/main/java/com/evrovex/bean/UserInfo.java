/*
 * Holds the current account's user id, kept as a string to match the TEXT key of account_manager.
 */
package com.evrovex.bean;

/**
 * 用户账户信息，存入account_manager表
 */
public class UserInfo {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
