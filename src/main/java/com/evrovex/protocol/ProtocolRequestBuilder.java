/*
 * Creates ready-to-send ProtocolRequest objects for individual server operations. Most builders
 * read the stored user id and session key, wrap them and the operation's arguments as typed
 * attributes, and pass them to addRequestParams in a fixed order. The helpers at the bottom read
 * their values from SharedPreferencesUtil.
 */
package com.evrovex.protocol;

import com.evrovex.protocal.type.DateType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UintType;
import com.evrovex.utils.SharedPreferencesUtil;

public class ProtocolRequestBuilder {
	//收藏\取消收藏
	public static ProtocolRequest getCollectRequest(long feedId, boolean isRemove){
		// User id and session key are read from preferences on every call, so each request
		// reflects the most recently stored login.
		long userId = getUserId();
		String session_key = getUserKey();
		
		LongType userIdAttr = LongType.valueOf(userId);
		StringType sessionAttr = StringType.valueOf(session_key);
		LongType feedAttr = LongType.valueOf(feedId);
		
		ProtocolRequest request;
		// The same attributes go to either protocol; only the protocol id decides between adding
		// and removing.
		if (isRemove){
			request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER,
					ProtocolConstant.USER_DEL_COLLECT_ID);
		}else {
			request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER,
					ProtocolConstant.USER_ADD_COLLECT_ID);
		}
		request.addRequestParams(userIdAttr, sessionAttr, feedAttr);
		return request;
	}
	
	/**
	 * 绑定推送
	 */
	public static ProtocolRequest bindPushRequest(String pushToken, int phase){
		long userId = getUserId();
		String session_key = getUserKey();
		
		LongType userIdAttr = LongType.valueOf(userId);
		StringType sessionAttr = StringType.valueOf(session_key);
		StringType tokenAttr = StringType.valueOf(pushToken);
		//1绑定0解绑
		IntType phaseAttr = IntType.valueOf(phase);
		//固定android值是1
		IntType osType = IntType.valueOf(1);
		
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.MODLE_ID_PUSH,
				ProtocolConstant.USER_PUSH_SECTET_ID);
		// Phase is placed before the token here, unlike the order in which the attributes were
		// created.
		request.addRequestParams(userIdAttr, sessionAttr, phaseAttr, tokenAttr, osType);
		return request;
	}
	
	/**
	 * 举报
	 */
	public static ProtocolRequest getReportRequest(long feedId, int reasonId, String remark){
		long userId = getUserId();
		String session_key = getUserKey();
		
		LongType userIdAttr = LongType.valueOf(userId);
		StringType sessionAttr = StringType.valueOf(session_key);
		LongType feedAttr = LongType.valueOf(feedId);
		// The reason id is sent as an unsigned int type, unlike the signed ids above.
		UintType reason = UintType.valueOf(reasonId);
		StringType rem = StringType.valueOf(remark);
		
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER,
				ProtocolConstant.USER_REPORT_ID);
		request.addRequestParams(userIdAttr, sessionAttr, feedAttr, reason, rem);
		return request;
	}
	
	/**
	 * 黑名单
	 */
	public static ProtocolRequest getBlacklistRequest(long feedId){
		long userId = getUserId();
		String session_key = getUserKey();
		
		LongType userIdAttr = LongType.valueOf(userId);
		StringType sessionAttr = StringType.valueOf(session_key);
		LongType feedAttr = LongType.valueOf(feedId);
		
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER,
				ProtocolConstant.USER_BLACKLIST_ID);
		request.addRequestParams(userIdAttr, sessionAttr, feedAttr);
		return request;
	}
	
	
	/**
	 * 获取引导信息
	 */
	public static ProtocolRequest getGuideProblemRequest(){
		long userId = getUserId();
		String session_key = getUserKey();
		
		LongType userIdAttr = LongType.valueOf(userId);
		StringType sessionAttr = StringType.valueOf(session_key);
		// getDateVal returns seconds, so multiplying by 1000 gives milliseconds for DateType; with
		// no stored start id this is two days ago, otherwise it is 0 and the stored start id in
		// dateId drives the query.
		DateType dateAttr = DateType.valueOf(getDateVal() * 1000);
		LongType dateId = LongType.valueOf(getStartId());
		// Sends a fixed limit value of 5.
		UintType limits = UintType.valueOf(5);
		
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER,
				ProtocolConstant.USER_GET_GUIDE_ID);
		request.addRequestParams(userIdAttr, sessionAttr, dateAttr, dateId, limits);
		return request;
	}
	
	/**
	 * 获取好友新增数
	 */
	public static ProtocolRequest getFriendsNumRequest(){
		long userId = getUserId();
		String session_key = getUserKey();
		
		LongType userIdAttr = LongType.valueOf(userId);
		StringType sessionAttr = StringType.valueOf(session_key);
		
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO,
				ProtocolConstant.INFO_FRIEND_NO_ID);
		request.addRequestParams(userIdAttr, sessionAttr);
		return request;
	}
	
	/**
	 * Carries no user id or session key, so it can be built without a logged-in user.
	 */
	public static ProtocolRequest getResetPwdRequest(String phone, String code, String new_pwd){
		
		StringType phoneAttr = StringType.valueOf(phone);
		StringType codeAttr = StringType.valueOf(code);
		StringType pwdAttr = StringType.valueOf(new_pwd);
		
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO,
				ProtocolConstant.INFO_RESET_PWD_ID);
		request.addRequestParams(phoneAttr, codeAttr, pwdAttr);
		return request;
	}
	
	// 未保存起始ID时取两天前的时间(秒)
	public static long getDateVal(){
		long startId = SharedPreferencesUtil.getLongVal("problem_start_id", 
				-1l);
		long date = 0;
		// Both helpers read problem_start_id but with different defaults, -1 here and 0 in
		// getStartId, so an unset key yields a date two days back and a start id of 0. For
		// example, at 1,000,000 s the date is 827,200 s.
		if (startId == -1){
			date = System.currentTimeMillis()/1000 - 172800L;
		}
		return date;
	}
	
	public static long getStartId(){
		long startId = SharedPreferencesUtil.getLongVal("problem_start_id", 
				0l);
		return startId;
	}
	
	public static long getUserId(){
		long userId = SharedPreferencesUtil.getLongVal("user_id", 
				-1l);
		return userId;
	}
	
	public static String getUserKey(){
		String session_key = SharedPreferencesUtil.getStringVal("session_key",
				"");
		return session_key;
	}
}
