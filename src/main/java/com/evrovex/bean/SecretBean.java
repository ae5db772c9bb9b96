/*
 * Holds one secret card: id, like and comment state, source area, card type and display flags,
 * with text and background filled from a content JSON string. Liking uses the same three-state
 * flag as CommentBean. The class is Serializable, so a whole bean can travel in an Intent extra
 * between the list and detail screens.
 */
package com.evrovex.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 秘密实体
 */
public class SecretBean implements Serializable {

	/** 秘密id */
	private long id;
	/** 内容，来自contentJson */
	private String content;
	/** 背景图地址，来自contentJson */
	private String imgUrl;
	/** 默认背景索引，来自contentJson */
	private int imgIdx;
	private int zanNum;
	/** 1-已赞，0-未赞，-1-自己的秘密(不能赞) */
	private int zanFlag;
	private int commentNum;
	private String fromArea;
	/** 0-秘密，1-系统卡片，2-邀请卡片 */
	private int type;
	/** 刷新动画中 */
	private boolean anim;
	/** 已评论 */
	private boolean comment;
	/** 1-已收藏 */
	private int collect;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 解析内容json：{"content","imgUrl","imgIdx"}
	 */
	public void setContentJson(String contentJson) {
		try {
			// Missing keys give "" for the strings and 0 for imgIdx, so a card without imgUrl
			// falls back to a default background; if the string is not valid JSON the exception is
			// only printed and the three fields keep their earlier values.
			JSONObject json = new JSONObject(contentJson);
			content = json.optString("content");
			imgUrl = json.optString("imgUrl");
			imgIdx = json.optInt("imgIdx");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getImgIdx() {
		return imgIdx;
	}

	/**
	 * 是否有背景图
	 */
	public boolean isHaveSectetBg() {
		return !TextUtils.isEmpty(imgUrl);
	}

	public int getZanNum() {
		return zanNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public void setZanFlag(int zanFlag) {
		this.zanFlag = zanFlag;
	}

	public boolean isZan() {
		return zanFlag == 1;
	}

	public void setZan(boolean zan) {
		// Sets only the flag; unlike doZan and cancelZan, the like count is left unchanged.
		zanFlag = zan ? 1 : 0;
	}

	public boolean isCanZan() {
		return zanFlag != -1;
	}

	public void doZan() {
		zanNum++;
		zanFlag = 1;
	}

	public void cancelZan() {
		zanNum--;
		zanFlag = 0;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getFromArea() {
		return fromArea;
	}

	public void setFromArea(String fromArea) {
		this.fromArea = fromArea;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isAnim() {
		return anim;
	}

	public void setAnim(boolean anim) {
		this.anim = anim;
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	/**
	 * 换一张：显示下一张默认背景
	 */
	public void refreshSelf() {
		// Clearing imgUrl makes isHaveSectetBg false so the default background shows; the index
		// cycles through 12 backgrounds, for example 5 becomes 6 and 11 wraps to 0.
		imgUrl = "";
		imgIdx = (imgIdx + 1) % 12;
	}
}
