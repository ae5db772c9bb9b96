/*
 * Exercises SQLiteUtils against an SQLite database. It maps beans with String, int, long, boolean
 * and list fields in and out of a table the test creates. It checks that the three bean-writing
 * methods each end their transaction when mapping throws. It tests the counting, update and delete
 * helpers on NotificationBean, UnReadMessage and MessageBean. Every row is stored with an account
 * id string, and queries filter on it in SQL.
 */
package com.evrovex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evrovex.AppTestBase;
import com.evrovex.bean.NotificationBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SQLiteUtilsTest extends AppTestBase {

	/** A bean with each kind of field SQLiteUtils maps: String, int, long, boolean and a serialized one. */
	public static class Article {
		private String articleId;
		private int likes;
		private long time;
		private boolean read;
		/**
		 * This ArrayList goes into the BLOB column and comes back as an equal list.
		 */
		private ArrayList<String> tags;

		/**
		 * The mapping works through this public no-argument constructor and the accessors;
		 * NoGetter below shows that a missing getter fails.
		 */
		public Article() {
		}

		Article(String articleId, int likes, long time, boolean read, String... tags) {
			this.articleId = articleId;
			this.likes = likes;
			this.time = time;
			this.read = read;
			this.tags = new ArrayList<String>(Arrays.asList(tags));
		}

		public String getArticleId() { return articleId; }
		public void setArticleId(String articleId) { this.articleId = articleId; }
		public int getLikes() { return likes; }
		public void setLikes(int likes) { this.likes = likes; }
		public long getTime() { return time; }
		public void setTime(long time) { this.time = time; }
		public boolean isRead() { return read; }
		public void setRead(boolean read) { this.read = read; }
		public ArrayList<String> getTags() { return tags; }
		public void setTags(ArrayList<String> tags) { this.tags = tags; }
	}

	private final SQLiteUtils utils = SQLiteUtils.getInstance(RuntimeEnvironment.getApplication());

	private Article article(String where) {
		List<Object> rows = utils.query("Article", Article.class, where, null, null);
		assertEquals(1, rows.size());
		return (Article) rows.get(0);
	}

	@Test
	public void beansGoInAndComeBackWithEveryKindOfField() {
		// no table of LekuDataBase has an articleId column (updateLikesData has no caller): the test makes one
		utils.getmDataBase().getWritableDatabase().execSQL("CREATE TABLE Article (articleId TEXT UNIQUE, likes INTEGER, "
				+ "time INTEGER, read INTEGER, tags BLOB, accountId TEXT)");
		// The null table name resolves to the Article table, and "9" lands in accountId, as the
		// query below filters on it.
		utils.insertOnlyClassData(new Article("a1", 3, 1400000000000L, true, "x", "y"), null, "9");
		utils.insertData(Arrays.asList(new Article("a2", 5, 7L, false), new Article("a3", 0, 0L, false, "z")), "Article", "9");

		Article a1 = article("accountId='9' and articleId='a1'");
		assertEquals(3, a1.getLikes());
		assertEquals(1400000000000L, a1.getTime());
		assertTrue(a1.isRead());
		assertEquals(Arrays.asList("x", "y"), a1.getTags());
		assertFalse(article("articleId='a2'").isRead());
		assertEquals(Arrays.asList("z"), article("articleId='a3'").getTags());

		// a2 is rewritten in place with likes 6 and read true; "none" matches no row and is not
		// added, so the count below stays at three (a1, a2, a3).
		utils.updateLikesData(Arrays.asList(new Article("a2", 6, 7L, true), new Article("none", 1, 1L, true)), "Article", "9");
		assertEquals(6, article("articleId='a2'").getLikes());
		assertTrue(article("articleId='a2'").isRead());
		assertEquals(3, utils.queryUnreadMessage(null, "Article", "articleId"));
	}

	/** A boolean field with no getter: mapping it throws. */
	public static class NoGetter {
		private boolean read;
	}

	@Test
	public void aBeanThatCannotBeMappedLeavesNoTransactionOpen() {
		SQLiteDatabase db = utils.getmDataBase().getWritableDatabase();
		// Each of the three writers throws for the getter-less field, and afterwards the
		// connection is not in a transaction, so a failed mapping ends what it began.
		assertThrows(NullPointerException.class, () -> utils.insertOnlyClassData(new NoGetter(), "NotificationBean", null));
		assertFalse(db.inTransaction());
		assertThrows(NullPointerException.class, () -> utils.insertData(Arrays.asList(new NoGetter()), "NotificationBean", null));
		assertFalse(db.inTransaction());
		assertThrows(NullPointerException.class, () -> utils.updateLikesData(Arrays.asList(new NoGetter()), "NotificationBean", null));
		assertFalse(db.inTransaction());
	}

	private void notification(long srcFeed, int unRead, long account) {
		NotificationBean b = new NotificationBean();
		b.setSrcFeed(srcFeed);
		b.setUnRead(unRead);
		utils.insertOnlyClassData(b, null, account + "");
	}

	@Test
	public void countsUpdatesAndDeletesWorkOnTheAppsTables() {
		notification(1, 0, 7);
		notification(2, 1, 7);
		notification(3, 0, 7);
		notification(1, 0, 8);
		// Account 7 has srcFeed 1, 2 and 3, so the count is 3; the where clause excludes account
		// 8's row.
		assertEquals(3, utils.queryUnreadMessage("accountId=7", "NotificationBean", "srcFeed"));
		// Counts the account's rows with unRead 0: account 7 has srcFeed 1 and 3, giving 2; after
		// srcFeed 1 is set to 1, it gives 1.
		assertEquals(2, utils.readFeedComment("7"));
		ContentValues cv = new ContentValues();
		cv.put("unRead", 1);
		utils.updateData("NotificationBean", cv, "srcFeed=1 and accountId=7");
		assertEquals(1, utils.readFeedComment("7"));
		assertEquals(1, utils.readFeedComment("8"));
		utils.deleteTable("NotificationBean", "accountId=8");
		assertEquals(0, utils.readFeedComment("8"));
		// Deleting account 8 leaves account 7's count unchanged.
		assertEquals(3, utils.queryUnreadMessage("accountId=7", "NotificationBean", "srcFeed"));

		SQLiteDatabase db = utils.getmDataBase().getWritableDatabase();
		db.execSQL("INSERT INTO UnReadMessage (srcFeed, accountId) VALUES (1, 7), (2, 7), (1, 8)");
		db.execSQL("INSERT INTO MessageBean (accountId) VALUES (7), (7), (8)");
		// UnReadMessage and MessageBean each hold two rows for account 7 and three in all,
		// matching these counts.
		assertEquals(2, utils.queryCount("accountId=7"));
		assertEquals(3, utils.queryCount(null));
		// one more than the matching rows
		assertEquals(3, utils.queryFaileCount("accountId=7"));
		// Account 7's two rows give 3, and account 9 has none yet gives 1.
		assertEquals(1, utils.queryFaileCount("accountId=9"));

		// All three tables are emptied in one call, so every count drops to zero except
		// queryFaileCount's 1.
		utils.deleteAllTableName(new String[] { "NotificationBean", "UnReadMessage", "MessageBean" });
		assertEquals(0, utils.queryUnreadMessage(null, "NotificationBean", "srcFeed"));
		assertEquals(0, utils.queryCount(null));
		assertEquals(1, utils.queryFaileCount(null));
	}
}
