/*
 * Stand-in for the phone's contacts provider: Robolectric has no address book, so tests and the
 * start register this class for ContactsContract.AUTHORITY
 * (Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)), which
 * starts it empty, and fill it with add(name, phone). Every query answers the contacts' display
 * name and number, as the CommonDataKinds.Phone query of ContactListActivity reads them.
 */
package com.nortevia.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private static final List<String[]> contacts = new ArrayList<String[]>();

	public static void add(String name, String phone) {
		contacts.add(new String[] { name, phone });
	}

	@Override
	public boolean onCreate() {
		contacts.clear();
		return true;
	}

	/**
	 * Projection, selection and sort order are ignored here, unlike the system contacts provider,
	 * which applies them.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		for (String[] contact : contacts) {
			cursor.addRow(contact);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_TYPE;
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
