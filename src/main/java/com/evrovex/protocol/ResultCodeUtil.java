/*
 * Defines server result codes and maps them to user-facing messages; getRespMsg returns a generic
 * retry message for any code it does not list.
 */
package com.evrovex.protocol;

public class ResultCodeUtil {
	 public static final int ILLEGAL_REQUEST = -1; // 服务不存在或不支持
	 public static final int ILLEGAL_PARAMETERS = -2; // 参数不正确
	 public static final int UNAUTHORIZED_REQUEST = -3; // 未授权
	 public static final int SERVER_ERROR = -4; // 服务器内部错误
	 
	 /**
	  * These module-specific codes share messages with codes below: ILLEGAL_CODE_ with
	  * ILLEGAL_CODE, and UNREGISTER_PHONE with ILLEGAL_REGISTER.
	  */
	 public static final int UNREGISTER_PHONE = -1011401; 
	 public static final int ILLEGAL_CODE_ = -1011402; 
	
	 public static final int ILLEGAL_PHONE = -1010102;
	 public static final int ILLEGAL_CODE = -1010101;
	 
	 public static final int ILLEGAL_USER = -1010202;
	 public static final int ILLEGAL_DATA = -1010201;
	 
	 public static final int ILLEGAL_REGISTER = -1010203;
	 
	 public static final int GAP_CODE = -1020101;
	 
	 public static final int ILLEGAL_ZAN = -1020102;
	 
	 public static String getRespMsg(int respCode){
		 // This default covers any unlisted code, including 0 and unknown negative values.
		 String msg = "发生错误啦,再试试呗";
		 switch (respCode) {
		case ILLEGAL_REQUEST:
			msg = "服务不存在或不支持";
			break;
		case ILLEGAL_PARAMETERS:
			msg = "参数不正确";
			break;
		case UNAUTHORIZED_REQUEST:
			msg = "未授权";
			break;
		case SERVER_ERROR:
			msg = "服务器内部错误";
			break;
		case ILLEGAL_PHONE:
			msg = "手机号已被注册";
			break;
		case ILLEGAL_CODE:
		case ILLEGAL_CODE_:
			msg = "验证码不正确";
			break;
		case ILLEGAL_DATA:
			msg = "密码错误";
			break;
		case ILLEGAL_USER:
			msg = "帐号暂不可用";
			break;
		case ILLEGAL_REGISTER:
		case UNREGISTER_PHONE:
			msg = "手机未注册";
			break;
		case GAP_CODE:
			msg = "用户已被禁言或不可用";
			break;
		// The last case has no break, but it ends the switch, so nothing falls through.
		case ILLEGAL_ZAN:
			msg = "帐号被禁言或不可用";
		}
		return msg;
	 }
}
