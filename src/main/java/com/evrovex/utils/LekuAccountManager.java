/*
 * Keeps the signed-in user's UserInfo in memory, backed by the first row of the "account_manager"
 * table. getAccount and the asynchronous startQueryAccount both fill the cache from that table on
 * demand, addAccount sets the cache and inserts a row, and delAccount clears both. The background
 * path runs doInBackground on BaseHandler's worker, then onFinish caches the first row and calls
 * the listener.
 */
package com.evrovex.utils;

import com.evrovex.bean.UserInfo;
import com.evrovex.db.SQLiteUtils;
import com.evrovex.secret.LekuApplication;

import java.util.List;

/**
 * 用户账户信息管理
 */
public class LekuAccountManager implements BaseHandler.WorkerArgs {
	private static LekuAccountManager MANAGER = null;
	
	private static final int QUERY_ACCOUNT = 4097;
	
	public static LekuAccountManager getInstace() {
		if (MANAGER == null) {
			MANAGER = new LekuAccountManager();
		}
		
		return MANAGER;
	}
	
	private LekuAccountManager() {
		
	}
	
	private UserInfo userInfo;
	
	/**
	 * Returns the cached user if set, otherwise the first stored row, which it then caches; null
	 * means no account is stored.
	 */
	public UserInfo getAccount() {
		UserInfo result = null;
		
		if (userInfo != null) {
			result = userInfo;
		} else {
			final SQLiteUtils SQLITE_UTILS = SQLiteUtils.getInstance(LekuApplication.getApplicationInstance());
			List<Object> beans = SQLITE_UTILS.query("account_manager", UserInfo.class, null, null, null);
			
			if (beans != null && beans.size() > 0) {
				userInfo = (UserInfo)beans.get(0);
				result = userInfo;
			}
		}
		
		return result;
	}
	
	/**
	 * A null info clears the cache without touching the table.
	 */
	public void addAccount(UserInfo info) {
		userInfo = info;
		
		if (info != null) {
			final SQLiteUtils SQLITE_UTILS = SQLiteUtils.getInstance(LekuApplication.getApplicationInstance());
			SQLITE_UTILS.insertOnlyClassData(info, "account_manager", null);
		}
	}
	
	public void delAccount() {
		userInfo = null;
		final SQLiteUtils SQLITE_UTILS = SQLiteUtils.getInstance(LekuApplication.getApplicationInstance());
		SQLITE_UTILS.deleteTable("account_manager", "");
	}
	
	/**
	 * 查询用户回调
	 *
	 */
	public static interface QueryAccountListener {
		public void finish(UserInfo info);
		public void error();
	}
	
	protected BaseHandler baseHandler;
	private QueryAccountListener listener;
	
	public void startQueryAccount(QueryAccountListener listener) {
		this.listener = listener;
		
		if (baseHandler == null) {
			baseHandler = BaseHandler.getBackGroundThread();
		}
		
		baseHandler.request(QUERY_ACCOUNT, 1, this);
	}
	
	

	@Override
	public Object doInBackground(int arg0, int arg1, Object arg) throws BaseHandler.IException {
		// NO_DATA is an identity sentinel telling onFinish the table was empty; onFinish compares
		// it by reference, not equals.
		Object result = NO_DATA;
		
		switch(arg0) {
			case QUERY_ACCOUNT:
				final SQLiteUtils SQLITE_UTILS = SQLiteUtils.getInstance(LekuApplication.getApplicationInstance());
				List<Object> beans = SQLITE_UTILS.query("account_manager", UserInfo.class, null, null, null);
				
				if (!beans.isEmpty()) {
					result = beans;
				}
				break;
		}
		
		return result;
	}

	@Override
	public void onFinish(int arg0, int arg1, int arg2, Object arg) {
		switch(arg0) {
		case QUERY_ACCOUNT:
			if (arg != NO_DATA) {
				List<UserInfo> list = (List<UserInfo>)arg;
				if (list.size() > 0) {
					userInfo = list.get(0);
					
					if (listener != null) {
						listener.finish(userInfo);
					}
				} else {
					// error() is called without a null check, so a listener must be supplied
					// whenever no row can be found.
					listener.error();
				}
			} else {
				listener.error();
			}
			break;
		}
	}
	
	protected static final Object NO_DATA = new Object();
}
