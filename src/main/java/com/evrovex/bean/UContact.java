/*
 * Holds one address book contact with its name, initial, sort key and any number of phone numbers.
 * The phone list starts empty and grows by one with each setPhoneNo call.
 */
package com.evrovex.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人
 */
public class UContact {

	private long id;
	private long photoId;
	private String name;
	/** 首字母 A-Z 或 # */
	private String firstChar;
	private String sortKey;
	/** 电话号码，可有多个 */
	private List<String> phoneNo = new ArrayList<String>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this contact.
	 */
	public List<String> getPhoneNo() {
		return phoneNo;
	}

	/**
	 * 添加一个号码
	 */
	public void setPhoneNo(String phone) {
		// Appends rather than replaces, so calling it twice with the same number keeps both
		// copies.
		phoneNo.add(phone);
	}
}
