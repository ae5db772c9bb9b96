/*
 * Holds one comment on a secret, with its floor, avatar index, like count and a three-state like
 * flag from which isZan, isCanZan and isMyComment are all derived. doZan and cancelZan change the
 * count and the flag together, so the shown count and the liked state stay in step.
 */
package com.evrovex.bean;

/**
 * 评论实体
 */
public class CommentBean {

	/** 所属秘密id */
	private long parentId;
	/** 评论id */
	private long id;
	private String content;
	/** 楼层 */
	private int floor;
	/** 头像索引 av_N */
	private int avatarIndex;
	private int zanNum;
	/** 1-已赞，0-未赞，-1-自己的评论(不能赞) */
	private int zanFlag;
	/** 发表时间(毫秒) */
	private long postTime;

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getAvatarIndex() {
		return avatarIndex;
	}

	public void setAvatarIndex(int avatarIndex) {
		this.avatarIndex = avatarIndex;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public void setZanFlag(int zanFlag) {
		this.zanFlag = zanFlag;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public boolean isZan() {
		return zanFlag == 1;
	}

	public boolean isCanZan() {
		return zanFlag != -1;
	}

	/**
	 * 是否是自己的评论
	 */
	public boolean isMyComment() {
		return zanFlag == -1;
	}

	/**
	 * Adds one like and marks it as liked, for example zanNum 3 becomes 4 with zanFlag 1; nothing
	 * here checks isCanZan, so the caller decides whether liking is allowed.
	 */
	public void doZan() {
		zanNum++;
		zanFlag = 1;
	}

	/**
	 * Reverses doZan, so 4 becomes 3 and the flag returns to 0, not liked.
	 */
	public void cancelZan() {
		zanNum--;
		zanFlag = 0;
	}
}
