/*
 * Holds the numeric codes written into request headers: a fixed magic number and project id,
 * module (subsystem) ids, per-module protocol ids, and generic error codes. A request is
 * identified by the pair of module id and protocol id, since protocol ids repeat across modules;
 * for example, id 1 is both INFO_REGISTER_ID and USER_PUSH_SECTET_ID.
 */
package com.evrovex.protocol;

public class ProtocolConstant {
	
	public static final int HEADER_MAGIC = 1514228802;  // 协议头标识
    public static final int RESULT_CODE = 0;  // 协议的结果状态码
    public static final int PROJECT_ID = 1; // 项目代号
	
    //模块号
	public static final int Modle_ID_INFO = 1; // 使用模块号
	public static final int Modle_ID_USER = 2; // 使用模块号
	
	public static final int MODLE_ID_VERIFICATION = 3;
    public static final int MODLE_ID_FILTER = 4;  // 过滤词服务 
    public static final int MODLE_ID_HELP = 5; // 意见反馈服务
    public static final int MODLE_ID_MAINTENANCE = 6; // 维护服务
    public static final int MODLE_ID_LOCATION = 7;  // 定位服务
    public static final int MODLE_ID_PUSH = 8; // 推送服务
	
	//错误状态
	public static final int INVALID_SERVICE = -1;  // 服务不存在或不支持
    public static final int INVALID_PARAM = -2;  // 参数不正确
    public static final int INVALID_UNAUTHORIZED = -3; // 未授权
	
	//注册短信验证
	public static final int INFO_REGISTER_ID = 1;
	//登陆获取资讯列表
	public static final int INFO_LOGIN_ID = 2;
	//添加订阅
	public static final int INFO_ADD_ID = 3;
	//更新订阅分类信息
	public static final int INFO_UPDATE_ID = 4;
	//举报
	public static final int INFO_REPORT_ID = 7;
	//资讯邀请
	public static final int INFO_INVITE_ID = 8;
	//退出
	public static final int INFO_LOGOUR_ID = 10;
	//密码修改
	public static final int INFO_PASSWORD_ID = 11;
	//个人资料
	public static final int INFO_UPLOAD_ID = 12;
	
	public static final int INFO_FRIEND_NO_ID = 13;
	
	public static final int INFO_RESET_PWD_ID = 14;
	
	//-------------用户服务
    public static final int USER_PUSH_SECTET_ID = 1;  // 发布咻一下
    public static final int USER_OPERATE_SECTET_ID = 2;  // 赞踩
    public static final int USER_GET_SECTET_ID = 3;  // 获取悄悄话
    public static final int USER_GET_COMMENT_ID = 6;  // 评论
    public static final int USER_ADD_COLLECT_ID = 8;  // 增加收藏
    public static final int USER_REPORT_ID = 9; // 举报
    public static final int USER_DEL_COLLECT_ID = 10;  // 删除收藏
    public static final int USER_BLACKLIST_ID = 12; // 不想看
    public static final int USER_GET_REMIND_ID = 14; // 通知
    public static final int USER_GET_GUIDE_ID = 15; // 获取引导
   
    public static final int USER_POST_SECTET_ID = 1;  // 帖子服务
}
