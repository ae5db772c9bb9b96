/*
 * Carries one push message's fields as plain longs and ints, one per column of the
 * NotificationBean table, with the flags kept as 0/1 values instead of booleans. It has only
 * getters and setters, and no field is derived from another.
 */
package com.evrovex.bean;

/**
 * 推送消息实体(推送data的json)，按字段存入NotificationBean表
 */
public class NotificationBean {

	/** 相关秘密id */
	private long srcFeed;
	/** 秘密作者id */
	private long userId;
	/** 1-有新评论 */
	private int isComment;
	/** 1-有新赞 */
	private int isZan;
	/** 0-未读 */
	private int unRead;

	public long getSrcFeed() {
		return srcFeed;
	}

	public void setSrcFeed(long srcFeed) {
		this.srcFeed = srcFeed;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public int getIsZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
}
