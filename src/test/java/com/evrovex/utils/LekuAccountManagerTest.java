/*
 * Checks how LekuAccountManager keeps the signed-in account in memory and in the database.
 * Resetting the MANAGER and SQLiteUtils singletons stands for a new process, so the next read must
 * come from storage. The query helper records what startQueryAccount reports, and whether finish
 * ran on the main thread. Deleting the account leaves memory empty and makes the query report an
 * error.
 */
package com.evrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.evrovex.AppTestBase;
import com.evrovex.bean.UserInfo;
import com.evrovex.secret.activity.FeedbackActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LekuAccountManagerTest extends AppTestBase {

	/** Records what startQueryAccount reports, and on which thread. */
	private static List<Object> query() {
		final List<Object> got = new ArrayList<Object>();
		LekuAccountManager.getInstace().startQueryAccount(new LekuAccountManager.QueryAccountListener() {
			public void finish(UserInfo info) {
				// A finish call off the main thread is recorded as a marker string, so the cast at
				// the caller would fail.
				got.add(Looper.myLooper() == Looper.getMainLooper() ? info : "off main thread");
			}

			public void error() {
				got.add("error");
			}
		});
		waitFor(() -> !got.isEmpty());
		return got;
	}

	@Test
	public void anAddedAccountComesBackFromMemoryThenFromTheDatabase() throws Exception {
		UserInfo info = new UserInfo();
		info.setUserId("42");
		LekuAccountManager.getInstace().addAccount(info);
		// Right after adding, the same object is held in memory.
		assertSame(info, LekuAccountManager.getInstace().getAccount());

		// a fresh process: nothing in memory
		resetStatic("com.evrovex.utils.LekuAccountManager", "MANAGER");
		resetStatic("com.evrovex.db.SQLiteUtils", "instance");
		// With both singletons reset, the account is reloaded from the database, and
		// FeedbackActivity sees the same id.
		assertEquals("42", LekuAccountManager.getInstace().getAccount().getUserId());
		assertEquals("42", start(FeedbackActivity.class).getUserAccountId());

		resetStatic("com.evrovex.utils.LekuAccountManager", "MANAGER");
		// The asynchronous query also loads the stored account and leaves it cached for
		// getAccount.
		assertEquals("42", ((UserInfo) query().get(0)).getUserId());
		assertEquals("42", LekuAccountManager.getInstace().getAccount().getUserId());

		LekuAccountManager.getInstace().delAccount();
		assertNull(LekuAccountManager.getInstace().getAccount());
		// After deletion the query reports an error, not a null account.
		assertEquals("error", query().get(0));
	}
}
