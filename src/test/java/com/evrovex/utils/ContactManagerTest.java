/*
 * Checks that ContactManager reads contacts from the system provider and returns them either as a
 * sorted list of UContact or as a JSON string. A fake provider under the contacts authority serves
 * the CONTACTS table. The read helper installs a completion listener and polls until it has a
 * result.
 */
package com.evrovex.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evrovex.AppTestBase;
import com.evrovex.bean.UContact;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactManagerTest extends AppTestBase {

	/** The phone's contacts: id, name, sort key, numbers. */
	private static final Object[][] CONTACTS = { { 1L, " Zoe ", "zoe", new String[] { "111" } },
			{ 2L, "Adam", "adam", new String[] { "222", "333" } }, { 3L, "123", "123", new String[] { "444" } },
			{ 4L, "Bob", "bob", new String[0] } };

	/**
	 * Answers two kinds of query: a one-segment path lists every contact, and a path whose second
	 * segment is a contact id, with the phone item type as the first selection argument, lists
	 * that contact's numbers.
	 */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// MatrixCursor rejects rows whose length differs from the projection, so the
			// four-value and two-value rows assume the manager asks for exactly those column
			// counts.
			MatrixCursor c = new MatrixCursor(projection);
			List<String> path = uri.getPathSegments();
			for (Object[] contact : CONTACTS) {
				if (path.size() == 1) {
					c.addRow(new Object[] { contact[0], 0, contact[1], contact[2] });
				} else if (path.get(1).equals(contact[0].toString())
						&& ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(args[0])) {
					for (String number : (String[]) contact[3]) {
						c.addRow(new Object[] { 0, number });
					}
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Mode 0 yields the list form and mode 1 the JSON string; the listener may call back off the
	 * calling thread, hence the poll.
	 */
	private static Object read(ContactManager manager, int notify) {
		final Object[] got = new Object[1];
		manager.setListener(new ContactManager.OnOperateContactCompleteListener() {
			public void operateContactComplete(int resultCode, Object data) {
				got[0] = data;
			}
		});
		manager.readAllContact(notify);
		waitFor(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void contactsComeBackSortedWithTheirNumbersOrAsJson() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContactManager manager = ContactManager.getInstance(RuntimeEnvironment.getApplication());

		List<String> seen = new ArrayList<String>();
		for (Object o : (List<?>) read(manager, 0)) {
			UContact c = (UContact) o;
			seen.add(c.getFirstChar() + " " + c.getName() + " " + c.getPhoneNo());
		}
		// Names are sorted by letter, a name with no letter sorts last under "#", " Zoe " is
		// trimmed, and Bob with no numbers keeps an empty list.
		assertEquals(Arrays.asList("A Adam [222, 333]", "B Bob []", "Z Zoe [111]", "# 123 [444]"), seen);

		JSONArray json = new JSONArray((String) read(manager, 1));
		// Four entries and Adam's "333" at index 2 fit one entry per number, Bob omitted, in
		// provider order, which is why Zoe comes first.
		assertEquals(4, json.length());
		assertEquals("Adam", json.getJSONObject(2).getString("name"));
		assertEquals("333", json.getJSONObject(2).getString("phone"));
		assertEquals("Zoe", json.getJSONObject(0).getString("name"));
	}
}
