/*
 * Serves the phone's contacts to the app during tests from an in-memory SQLite database held in a
 * static field, so a test can read what the app wrote through rowsOf(). install() registers the
 * provider under the contacts authority, and onCreate() builds the tables and views and seeds two
 * contacts. table() maps each request's URI path to a table, view or filtered subquery, and query,
 * insert and update all go through it or straight to the data table. Every raw contact gets a
 * contact id of its own id plus 100.
 */
package com.library.directed.android.carfinder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts provider for the car finder tests: raw contacts, their data rows, and the
 * contacts (whose ids differ from the raw contacts' ids, as on a phone that has merged contacts).
 * Seeded with Ann Lee (postal 500 Market St, Springfield, CA 94105) and Bob Stone (phone only).
 */
public class PhoneContacts extends ContentProvider {
	/**
	 * Replaced on every onCreate, so rowsOf() reads the provider most recently installed and fails
	 * if none has been.
	 */
	static SQLiteDatabase db;

	/** Registers a fresh provider for the test. */
	public static void install() {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, dirty TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
				+ " data2 TEXT, data4 TEXT, data7 TEXT, data8 TEXT, data9 TEXT)");
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id FROM data JOIN raw_contacts"
				+ " ON raw_contact_id = raw_contacts._id");
		// The view gives each contact its contact_id as _id, its name row's data1 as display_name,
		// and 1 or 0 for whether a phone row exists.
		db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, (SELECT data1 FROM data WHERE raw_contact_id ="
				+ " r._id AND mimetype = 'vnd.android.cursor.item/name') AS display_name, EXISTS (SELECT 1 FROM data"
				+ " WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
				+ " FROM raw_contacts r");
		// On fresh tables Ann gets raw id 1 (contact 101) and Bob raw id 2 (contact 102).
		long ann = raw(), bob = raw();
		row(ann, "vnd.android.cursor.item/name", "Ann Lee", null, null, null, null, null);
		// Postal rows follow the platform's columns: data2 type, data4 street, data7 city, data8
		// region, data9 postcode.
		row(ann, "vnd.android.cursor.item/postal-address_v2", null, "1", "500 Market St", "Springfield", "CA", "94105");
		row(bob, "vnd.android.cursor.item/name", "Bob Stone", null, null, null, null, null);
		row(bob, "vnd.android.cursor.item/phone_v2", "5-551-234", "2", null, null, null, null);
		return true;
	}

	private static long raw() {
		ContentValues v = new ContentValues();
		v.put("dirty", "0");
		long id = db.insert("raw_contacts", null, v);
		// The contact id depends on the id the insert produced, so it is written in a second step.
		v.put("contact_id", id + 100);
		db.update("raw_contacts", v, "_id = ?", new String[] { String.valueOf(id) });
		return id;
	}

	private static void row(long raw, String type, String d1, String d2, String d4, String d7, String d8, String d9) {
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", raw);
		v.put("mimetype", type);
		v.put("data1", d1);
		v.put("data2", d2);
		v.put("data4", d4);
		v.put("data7", d7);
		v.put("data8", d8);
		v.put("data9", d9);
		db.insert("data", null, v);
	}

	/** The table or view behind a provider path. */
	private static String table(Uri uri) {
		String path = uri.getPath();
		if (path.startsWith("/contacts"))
			return "contacts";
		if (path.startsWith("/raw_contacts"))
			return "raw_contacts";
		// Phone and e-mail paths become subqueries on view_data filtered by mimetype; any other
		// path falls through to the whole view.
		if (path.startsWith("/data/phones"))
			return "(SELECT * FROM view_data WHERE mimetype = 'vnd.android.cursor.item/phone_v2')";
		if (path.startsWith("/data/emails"))
			return "(SELECT * FROM view_data WHERE mimetype = 'vnd.android.cursor.item/email_v2')";
		return "view_data";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// SQLite here has no LOCALIZED collation, so it is cut out of the sort order;
		// "display_name COLLATE LOCALIZED ASC" becomes "display_name  ASC".
		return db.query(table(uri), projection, selection, args, null, null,
				sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", ""));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A raw-contact insert ignores the given values and goes through raw() so that contact_id
		// gets set; every other insert lands in the data table whatever its path.
		if (table(uri).equals("raw_contacts")) {
			long id = raw();
			return ContentUris.withAppendedId(uri, id);
		}
		return ContentUris.withAppendedId(uri, db.insert("data", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// The selection is ignored, and the row whose _id is the URI's last segment is updated in
		// data.
		return db.update("data", values, "_id = ?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The data rows of a contact, by its name: "mimetype-tail|data1|data4|data7|data8|data9" each. */
	public static java.util.List<String> rowsOf(String name) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		// The contact is found by its name row, and its rows come back in insertion order by _id.
		Cursor c = db.rawQuery("SELECT mimetype, data1, data4, data7, data8, data9 FROM data WHERE raw_contact_id ="
				+ " (SELECT raw_contact_id FROM data WHERE data1 = ? AND mimetype = 'vnd.android.cursor.item/name')"
				+ " ORDER BY _id", new String[] { name });
		while (c.moveToNext())
			out.add(c.getString(0).substring(c.getString(0).lastIndexOf('/') + 1) + "|" + c.getString(1) + "|"
					+ c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
		c.close();
		return out;
	}
}
