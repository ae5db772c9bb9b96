/*
 * Checks SecretDbUtil's update and delete helpers against the database it exposes, seeding rows
 * with raw SQL and reading them back through row. Each helper must return true when its statement
 * runs and false once its table is gone, so secret_tab is dropped last and failures are checked
 * only after every success.
 */
package com.evrovex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovex.AppTestBase;
import com.evrovex.bean.SecretBean;

import org.junit.Test;

import java.util.Arrays;

public class SecretDbUtilTest extends AppTestBase {

	/**
	 * Reads one row's six counters and flags as a comma-joined string, or "none" when no row has
	 * the id, so a whole row is compared with one assertEquals; the cursor is closed before
	 * returning.
	 */
	private static String row(String table, long id) {
		Cursor c = SecretDbUtil.getDataBase().rawQuery(
				"SELECT zanNum, commentNum, zanFlag, zan, comment, collect FROM " + table + " WHERE id=" + id, null);
		String s = c.moveToFirst() ? c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3) + ","
				+ c.getInt(4) + "," + c.getInt(5) : "none";
		c.close();
		return s;
	}

	@Test
	public void updatesAndDeletesChangeTheRowsAndAFailingStatementReturnsFalse() {
		SQLiteDatabase db = SecretDbUtil.getDataBase();
		// Four zeroed rows: id 1 takes every update, id 2 shows updates touch only the given id,
		// ids 2 and 3 go to the list delete, and id 4 shows that delete spares other rows.
		for (int id = 1; id <= 4; id++) {
			db.execSQL("INSERT INTO secret_tab (id, zanNum, commentNum, zanFlag, zan, comment, collect) VALUES (" + id
					+ ", 0, 0, 0, 0, 0, 0)");
		}
		db.execSQL("INSERT INTO message_tab (id) VALUES (1)");

		SecretBean s = new SecretBean();
		s.setId(1);
		s.setZanNum(3);
		s.setCommentNum(5);
		assertTrue(SecretDbUtil.updateZanCommentNum(s));
		assertTrue(SecretDbUtil.updateZanFlag(1, 1));
		assertTrue(SecretDbUtil.updateCommentFlag(1, 1));
		assertTrue(SecretDbUtil.updateCollectFlag(1, 1));
		// Order follows row: zanNum 3 and commentNum 5 come from the bean, and the four flag
		// columns all read 1 after the three flag calls.
		assertEquals("3,5,1,1,1,1", row("secret_tab", 1));
		assertEquals("0,0,0,0,0,0", row("secret_tab", 2));

		// Deleting message row 1 leaves secret row 1 intact, so the two tables are deleted from
		// independently.
		assertTrue(SecretDbUtil.deleteMsgSecret(1));
		assertEquals("none", row("message_tab", 1));
		assertEquals("3,5,1,1,1,1", row("secret_tab", 1));
		assertTrue(SecretDbUtil.deleteSecret(1));
		assertEquals("none", row("secret_tab", 1));
		// The list form takes ids as strings.
		assertTrue(SecretDbUtil.deleteSecret(Arrays.asList("2", "3")));
		assertEquals("none", row("secret_tab", 3));
		assertEquals("0,0,0,0,0,0", row("secret_tab", 4));

		// With secret_tab dropped, both the update and the list delete hit a failing statement and
		// must report false rather than throw.
		db.execSQL("DROP TABLE secret_tab");
		assertFalse(SecretDbUtil.updateCollectFlag(1, 4));
		assertFalse(SecretDbUtil.deleteSecret(Arrays.asList("4")));
	}
}
