/*
 * Exposes the two SQLite tables through a ContentProvider, routing "msgs" URIs to tb_msg and
 * "posts" URIs to tb_post. Each operation gets a readable or writable database from DBHelper,
 * matches the URI, and throws IllegalArgumentException for any URI it does not route. update also
 * works as an upsert: when no row matches, it inserts the values instead. delete and update notify
 * observers of the URI after writing.
 */
package com.synerix.intention.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.synerix.intention.common.DeLog;

public class DBProvider extends ContentProvider {

	private static final String TAG = DBProvider.class.getName();

	/**
	 * The tens digit picks the table (1 for msgs, 2 for posts) and the ones digit tells a
	 * collection URI (1) from a single-row URI (2).
	 */
	private static final int MSGS = 11;
	private static final int MSGS_ID = 12;
	private static final int POSTS = 21;
	private static final int POSTS_ID = 22;
	/**
	 * Reassigned on every operation, so it only refers to the database used by the latest call.
	 */
	private SQLiteDatabase sqlDB;
	private DBHelper dbHelper;

	private static final UriMatcher MATCHER;

	static {
		MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		MATCHER.addURI(DBHelper.AUTHORITY, "msgs", MSGS);
		// "#" matches a numeric segment, so msgs/7 yields MSGS_ID; only getType handles the ID
		// codes, and the data methods below throw on them.
		MATCHER.addURI(DBHelper.AUTHORITY, "msgs/#", MSGS_ID);
		MATCHER.addURI(DBHelper.AUTHORITY, "posts", POSTS);
		MATCHER.addURI(DBHelper.AUTHORITY, "posts/#", POSTS_ID);
	}

	@Override
	public boolean onCreate() {
		// Building the helper does not open the database; the file is opened on the first query,
		// insert, delete or update.
		dbHelper = new DBHelper(getContext());
		return (dbHelper == null) ? false : true;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (MATCHER.match(uri)) {
		case MSGS:
			// "dir" types describe a set of rows and "item" types describe a single row of the
			// same table.
			type = "vnd.android.cursor.dir/msgs";
			break;
		case MSGS_ID:
			type = "vnd.android.cursor.item/msgs";
			break;
		case POSTS:
			type = "vnd.android.cursor.dir/posts";
			break;
		case POSTS_ID:
			type = "vnd.android.cursor.item/posts";
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		sqlDB = dbHelper.getReadableDatabase();
		DeLog.i(TAG, "query record...uri=" + uri.toString());
		switch (MATCHER.match(uri)) {
		case MSGS:
			cursor = sqlDB.query("tb_msg", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case POSTS:
			cursor = sqlDB.query("tb_post", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		long rid;
		sqlDB = dbHelper.getWritableDatabase();
		DeLog.d(TAG, "insert record...values:" + values.toString() + "\n" + "uri=" + uri.toString());
		switch (MATCHER.match(uri)) {
		case MSGS:
			// "id" is the null-column hack, so an empty ContentValues still inserts a row with id
			// NULL; SQLiteDatabase.insert returns -1 on failure.
			rid = sqlDB.insert("tb_msg", "id", values);
			// For example, a msgs URI with rid 5 returns that URI with "/5" appended, and a failed
			// insert ends in "/-1".
			insertUri = ContentUris.withAppendedId(uri, rid);
			break;
		case POSTS:
			rid = sqlDB.insert("tb_post", "id", values);
			insertUri = ContentUris.withAppendedId(uri, rid);
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		sqlDB = dbHelper.getWritableDatabase();
		DeLog.d(TAG, "delete record...uri=" + uri);
		switch (MATCHER.match(uri)) {
		case MSGS:
			// A null selection deletes every row in the table, and count reports how many rows
			// were removed.
			count = sqlDB.delete("tb_msg", selection, selectionArgs);
			break;
		case POSTS:
			count = sqlDB.delete("tb_post", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		DeLog.d(TAG, "count=" + count);
		// Observers registered on this URI, or on a descendant with notifyForDescendants, are told
		// to re-query.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count;
		sqlDB = dbHelper.getWritableDatabase();
		DeLog.d(TAG, "update record...uri=" + uri +"\n"+"values="+values.toString());
		switch (MATCHER.match(uri)) {
		case MSGS:
			count = sqlDB.update("tb_msg", values, selection, selectionArgs);
			// When zero rows match, the same values are inserted as a new row, but the returned
			// count stays 0.
			if (count == 0) {
				insert(uri, values);
			}
			break;
		case POSTS:
			count = sqlDB.update("tb_post", values, selection, selectionArgs);
			if (count == 0) {
				insert(uri, values);
			}
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		// A single notification covers both the update and any fallback insert, because insert
		// itself sends none.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
