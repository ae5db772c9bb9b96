/*
 * Adds nothing to AsyncQueryHandler; queries, inserts and deletes use its inherited start methods.
 */
package com.evrovex.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * 异步数据库操作基类(查询、插入、删除)
 */
public class AsyncOperateHandler extends AsyncQueryHandler {

	public AsyncOperateHandler(ContentResolver cr) {
		super(cr);
	}
}
