/*
 * Reads every device contact through an asynchronous content query, adds each contact's phone
 * numbers, and hands the result to one registered listener. readAllContact starts the query with
 * PROJECTION and a name ordering. When it completes, queryComplete turns each row into a UContact
 * and calls matchNumber, which runs a second, blocking query through queryPhoneNumbers for that
 * contact's phone rows. Alongside the list it builds a JSON array of phone/name pairs. The notify
 * field chosen at the start decides whether the listener gets that JSON string or the sorted
 * contact list, and being a singleton, listener and notify are shared by every caller.
 */
package com.evrovex.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.evrovex.bean.UContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactManager {
	public static final int ALL_CONTACT_CODE = 0;
	public static final int SEARCH_CONTACT_BY_PHONE_CODE = -4;

	/**
	 * Stored by the first getInstance call and read by queryPhoneNumbers; contexts passed to later
	 * calls are ignored.
	 */
	private static Context mApplictionContext;
	private static ContentResolver mContentResolver;
	private ContactQueryHandler mContactQueryHandler;

	/**
	 * Column order is fixed: 0 id, 1 photo id, 2 display name, 3 sort key, and queryComplete reads
	 * by these indices; the sort key column is requested only from Froyo up.
	 */
	private static final String[] PROJECTION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new String[] {
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.PHOTO_ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.SORT_KEY_PRIMARY } : new String[] {
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.PHOTO_ID,
			ContactsContract.Contacts.DISPLAY_NAME };

	private static final String[] PHONE_FILTER_PROJECTION = new String[] {
		ContactsContract.CommonDataKinds.Phone.NUMBER
	};

	private static ContactManager mInstatce;

	public static interface OnOperateContactCompleteListener {
		public void operateContactComplete(int resultCode, Object data);
	}

	private OnOperateContactCompleteListener listener;

	public void setListener(OnOperateContactCompleteListener listener) {
		this.listener = listener;
	}

	private ContactManager(ContentResolver contentResolver) {
		mContactQueryHandler = new ContactQueryHandler(contentResolver);
	}

	/**
	 * Creates the single instance on first use; only that first call's context and resolver are
	 * kept.
	 */
	public static ContactManager getInstance(Context applictionContext) {
		if (mInstatce == null) {
			mApplictionContext = applictionContext;
			mContentResolver = mApplictionContext.getContentResolver();
			mInstatce = new ContactManager(mContentResolver);
		}
		return mInstatce;
	}

	private final String QUERY_ORDER_BY_NAME = ContactsContract.Contacts.DISPLAY_NAME
			+ " COLLATE LOCALIZED ASC";

	private final Integer NOTIFY_ALL = 0;

	/**
	 * The value is passed as the cookie and also stored in notify, but queryComplete reads the
	 * field, so the latest call decides the delivery form: NOTIFY_ALL (0) delivers the contact
	 * list, any other value the JSON string.
	 */
	public void readAllContact(Integer _notify) {
		notify = _notify;
		mContactQueryHandler.startQuery(ALL_CONTACT_CODE, _notify,
				ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null,
				QUERY_ORDER_BY_NAME);
	}

	private List<UContact> uContacts;

	private Integer notify;

	/**
	 * Returns a cursor already positioned on its first phone row, or null when the contact has no
	 * phone rows or the resolver returns no cursor; the caller owns a returned cursor and must
	 * close it.
	 */
	private Cursor queryPhoneNumbers(long contactId) {

		Uri baseUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri dataUri = Uri.withAppendedPath(baseUri,
				ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

		Cursor c = mApplictionContext.getContentResolver().query(
				dataUri,
				new String[] { ContactsContract.Data._ID,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.Data.MIMETYPE + "=?",
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
				null);

		if (c != null) {
			if (c.moveToFirst()) {
				return c;
			}
			c.close();
		}
		return null;
	}
	
	public class ContactQueryHandler extends AsyncOperateHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			queryComplete(token, cookie, cursor);
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
		}

		/**
		 * Only ALL_CONTACT_CODE is handled; any other token leaves the cursor untouched.
		 */
		private void queryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case ALL_CONTACT_CODE:
				try {
					if (cursor != null) {
						uContacts = new ArrayList<UContact>();
						JSONArray jso = new JSONArray();
						
						if (cursor.moveToFirst()) {
							do {
								UContact item = new UContact();

								item.setId(cursor.getLong(0));
								item.setPhotoId(cursor.getLong(1));
								// Null names become "" so the list and the JSON never carry null,
								// while the first character comes from the untrimmed sort key or
								// name.
								String name = cursor.getString(2);
								if (name != null) {
									name = name.trim();
								} else {
									name = "";
								}
								item.setName(name);
								item.setFirstChar(StringUtil.getFirstChar(cursor
										.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? 3
												: 2)));
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
									item.setSortKey(cursor.getString(3));
								}
								matchNumber(item);
								uContacts.add(item);
								
								// Each number gives its own entry, so a contact "Ann" with two
								// numbers adds two objects both named "Ann"; a contact with no
								// numbers adds nothing to the JSON but stays in the list.
								if (item.getPhoneNo() != null && item.getPhoneNo().size() > 0) {
									for (String o : item.getPhoneNo()) {
										JSONObject jo = new JSONObject();
										jo.put("phone", o);
										jo.put("name", item.getName());
										jso.put(jo);
									}
								}
							} while (cursor.moveToNext());
						}
						
						// The JSON is built before sorting, so it keeps the query's localized name
						// order, while the list is reordered by ArrayCompare.
						json = jso.toString();
						Collections.sort(uContacts, new ArrayCompare());
						if (notify.intValue() != NOTIFY_ALL) {
							// The result code is 0 on success and on failure alike; failure shows
							// only as null data. listener is called without a null check, so
							// setListener must run before the query completes.
							listener.operateContactComplete(0, json);
						} else {
							listener.operateContactComplete(0, uContacts);
						}
					}
				} catch (Exception e) {
					listener.operateContactComplete(0, null);
					e.printStackTrace();
				} finally {
					// Reached on every path, so the cursor is closed even after an exception.
					if (cursor != null && cursor.getCount() >= 0) {
						cursor.close();
					}
				}
				break;
			}
		}
	}

	private String json;

	/**
	 * Contacts with id 0 or below are skipped. A single phone row is read at the cursor's current
	 * position; several rows are read in cursor order, each number passed to setPhoneNo in turn.
	 * "data1" is the column behind Phone.NUMBER.
	 */
	public void matchNumber(UContact mContact) {
		if (mContact.getId() > 0) {
			Cursor phonesCursor = queryPhoneNumbers(mContact.getId());
			if (phonesCursor != null) {
				int phonesCount = phonesCursor.getCount();
				if (phonesCount == 1) {
					String number = phonesCursor.getString(phonesCursor
							.getColumnIndex("data1"));
					phonesCursor.close();
					mContact.setPhoneNo(number);
					return;
				} else {
					for (int j = 0; j < phonesCount; j++) {
						String phoneNumber = phonesCursor.getString(phonesCursor
								.getColumnIndex("data1"));
						phonesCursor.moveToNext();
						mContact.setPhoneNo(phoneNumber);
					}
					phonesCursor.close();
					return;
				}
			}
		}
	}
}
