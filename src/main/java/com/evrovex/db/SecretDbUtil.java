/*
 * Runs hand-built SQL against the secret_tab and message_tab tables through the writable database
 * that the SQLiteUtils singleton opens with the application instance. Single-row updates and
 * deletes build their statement text with the numeric values written in and pass it to
 * exeSqlStatement, which reports success as a boolean. The list delete instead binds each id as a
 * parameter inside one transaction.
 */
package com.evrovex.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evrovex.bean.SecretBean;
import com.evrovex.secret.LekuApplication;

import java.util.List;

/**
 * 该类封装数据库操作方法
 */

public class SecretDbUtil {

	/**
	 * 获取数据库对象
	 */
	public static SQLiteDatabase getDataBase() {
		// Goes through SQLiteUtils.getInstance, so whichever class calls it first decides the
		// Context used.
		SQLiteDatabase mDb = SQLiteUtils.getInstance(LekuApplication.getApplicationInstance()).getmDataBase().getWritableDatabase();
		return mDb;
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param sql sql语句
	 * @return true:执行成功
	 */
	public static boolean exeSqlStatement(String sql){
		 // Only SQLException is caught and turned into false; any other runtime exception
		 // propagates to the caller.
		 try {
			 SQLiteDatabase mDb = getDataBase();
			 mDb.execSQL(sql);
		} catch (SQLException e) {
			System.out.println("SQL-Ex>>> "+e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 更新赞数和评论数
	 * @param secret
	 * @return
	 */
	public static boolean updateZanCommentNum(SecretBean secret){
		// Values are concatenated into the statement: zanNum 5, commentNum 2 and id 7 give UPDATE
		// secret_tab SET zanNum=5, commentNum=2 WHERE id=7.
		String sql = "UPDATE secret_tab SET zanNum="+secret.getZanNum() +", "+"commentNum="+secret.getCommentNum()+" WHERE "+ 
				"id"+"="+secret.getId();
		return exeSqlStatement(sql);
	}
	
	/**
	 * 更新赞状态
	 * @param zan
	 * @param secretId
	 * @return
	 */
	public static boolean updateZanFlag(int zan, long secretId){
		// zanFlag and zan both receive the same value.
		String sql = "UPDATE secret_tab SET zanFlag="+zan+", "+"zan="+zan +" WHERE "+"id"+"="+secretId;
		return exeSqlStatement(sql);
	}
	
	/**
	 * 更新评论状态
	 * @param comment
	 * @param secretId
	 * @return
	 */
	public static boolean updateCommentFlag(int comment, long secretId){
		String sql="UPDATE secret_tab SET comment="+comment+" WHERE "+"id"+"="+secretId;
		return exeSqlStatement(sql);
	}
	
	/**
	 * 更新收藏状态
	 * @param collect
	 * @param secretId
	 * @return
	 */
	public static boolean updateCollectFlag(int collect, long secretId){
		String sql = "UPDATE secret_tab SET collect="+collect +" WHERE "+"id"+"="+secretId;
		return exeSqlStatement(sql);
	}
	
	/**
	 * 删除大秘
	 * @param secretId
	 * @return
	 */
	public static boolean deleteSecret(long secretId){
		String sql = "DELETE FROM secret_tab WHERE "+"id"+"="+ secretId;
		return exeSqlStatement(sql);
	}
	
	/**
	 * 删除消息大秘
	 * @param secretId
	 * @return
	 */
	public static boolean deleteMsgSecret(long secretId){
		String sql = "DELETE FROM message_tab WHERE "+"id"+"="+ secretId;
		return exeSqlStatement(sql);
	}
	
	/**
	 * 按集合删除大秘--事务处理
	 * @param secretIds
	 * @return
	 */
	public static boolean deleteSecret(List<String> secretIds){
		String sql = "DELETE FROM secret_tab WHERE "+"id"+"=?";
		SQLiteDatabase mDb = getDataBase();
		mDb.beginTransaction();
		try {
			for (String id : secretIds) {
				mDb.execSQL(sql, new Object[] { id });
			}
			// If any delete throws, this is skipped, and endTransaction rolls back all of the
			// deletes before false is returned.
			mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			System.out.println("DB Transaction error >>> "+e.getMessage());
			return false;
		}finally{
			mDb.endTransaction();
		}
		return true;
	}
	
}
