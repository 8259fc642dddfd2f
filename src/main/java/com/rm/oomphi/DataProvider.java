/*
 * Keeps messages and friends in one SQLite database and serves them through a ContentProvider that
 * uses the last path segment of the URI as the table name. Each query registers its cursor for
 * changes on its URI, and each insert notifies that URI, so loaders on it reload. Inserting a
 * message that carries from_cid also adds one to the count of the profile row with that chat id.
 * Update and delete are refused.
 */
package com.rm.oomphi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The local database: the inbox ("messages") and the friends ("profile"), one table a URI.
 */
public class DataProvider extends ContentProvider {

	public static final Uri CONTENT_URI_MESSAGES = Uri
			.parse("content://com.rm.oomphi.provider/messages");
	public static final Uri CONTENT_URI_PROFILE = Uri
			.parse("content://com.rm.oomphi.provider/profile");

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper opens the database lazily on the first getReadableDatabase or
		// getWritableDatabase call, so its onCreate runs only when the database file does not
		// exist yet.
		helper = new SQLiteOpenHelper(getContext(), "oomphi.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// ListFrag reads msg as the column right before from_cid.
				db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT,"
						+ " from_cid TEXT, to_cid TEXT,"
						+ " at TEXT DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now')))");
				// The UNIQUE chat_id is what makes insertOrThrow fail for a duplicate friend, and
				// count starts at 0 for each new friend.
				db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " chat_id TEXT UNIQUE, count INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The last path segment is taken as the table name, so the messages and profile URIs reach
		// their own tables; grouping and having are always null.
		Cursor c = helper.getReadableDatabase().query(uri.getLastPathSegment(),
				projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A friend added twice throws here, on the unique chat_id.
		long id = db.insertOrThrow(uri.getLastPathSegment(), null, values);
		// A sender with no profile row matches nothing, so the UPDATE changes no row; two messages
		// from a stored friend bob raise bob's count from 0 to 2.
		if (values.containsKey("from_cid"))
			db.execSQL("UPDATE profile SET count = count + 1 WHERE chat_id = ?",
					new Object[] { values.getAsString("from_cid") });
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
