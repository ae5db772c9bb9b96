package com.evrovex.utils;

/**
 * 应用常量
 */
public class AppInfoConstant {

	/** 是否测试环境(测试服务器、打印日志)，发布版为false */
	public static final boolean TEST_SERVICE = false;
}
