/*
 * Stand-in for the Weibo SDK: the error reported to its listeners. No Weibo server here.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
