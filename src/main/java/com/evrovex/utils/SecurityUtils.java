/*
 * Returns the SHA-1 of the string's UTF-8 bytes as 40 lowercase hex digits; %02x prints negative
 * bytes unsigned, so every byte is exactly two digits. A null string throws.
 */
package com.evrovex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 */
public class SecurityUtils {

	/**
	 * SHA-1摘要，小写十六进制
	 */
	public static String sha1(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
