/*
 * Creates the app's SQLite tables and, on any version change, drops and recreates all of them,
 * which loses every stored row. secret_tab and message_tab share one column list, with booleans
 * stored as INTEGER. The notification and unread tables carry an accountId so that rows of
 * different accounts stay apart. NotificationBean allows one row per srcFeed and accountId pair,
 * so a plain second insert for the same pair violates the UNIQUE constraint.
 */
package com.evrovex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库建表类
 */
public class LekuDataBase extends SQLiteOpenHelper {

	/** 秘密表列(secret_tab、message_tab共用) */
	private static final String SECRET_COLUMNS = "(id INTEGER PRIMARY KEY, content TEXT, imgUrl TEXT, imgIdx INTEGER, "
			+ "zanNum INTEGER, zanFlag INTEGER, zan INTEGER, commentNum INTEGER, comment INTEGER, collect INTEGER, "
			+ "fromArea TEXT, type INTEGER, anim INTEGER)";

	/**
	 * Must name every table onCreate makes: a table missing here survives onUpgrade, and its
	 * CREATE TABLE in onCreate then fails because it already exists.
	 */
	private static final String[] TABLES = { "account_manager", "NotificationBean", "secret_tab", "message_tab",
			"UnReadMessage", "MessageBean" };

	public LekuDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 当前账户(UserInfo)
		db.execSQL("CREATE TABLE account_manager (userId TEXT PRIMARY KEY)");
		// 推送消息，每个账户每条秘密一行
		db.execSQL("CREATE TABLE NotificationBean (srcFeed INTEGER, userId INTEGER, isComment INTEGER, isZan INTEGER, "
				+ "unRead INTEGER, accountId INTEGER, UNIQUE (srcFeed, accountId))");
		db.execSQL("CREATE TABLE secret_tab " + SECRET_COLUMNS);
		db.execSQL("CREATE TABLE message_tab " + SECRET_COLUMNS);
		db.execSQL("CREATE TABLE UnReadMessage (id INTEGER PRIMARY KEY AUTOINCREMENT, srcFeed INTEGER, accountId INTEGER)");
		db.execSQL("CREATE TABLE MessageBean (id INTEGER PRIMARY KEY AUTOINCREMENT, accountId INTEGER)");
	}

	/**
	 * 版本升级(版本号即应用versionCode)：删表重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			// IF EXISTS keeps a table that was never created from stopping the loop.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
