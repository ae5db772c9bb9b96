/*
 * Derives a password digest by applying SHA-1 to a fixed salt prefix plus the password, then
 * hashing that result again.
 */
package com.evrovex.utils;

/**
 * 密码摘要工具类
 */
public class PwdDigestUtil {

	public static String getPwdDigest(String srcPwd) {
		return encryptPassword(srcPwd);
	}
	
	private static String encryptPassword(final String cleartextPassword) {
		return SecurityUtils.sha1(SecurityUtils.sha1("PASSWORD_SALT_PLACEHOLDER" + cleartextPassword));
	}
}
