/*
 * Stores messages and posts in a local SQLite database with two tables, creating both when the
 * database file is first opened. Every column except the autoincrement _id is declared as text. On
 * a version change, onUpgrade drops both tables and calls onCreate again, so stored rows are
 * discarded rather than migrated.
 */
package com.synerix.intention.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synerix.intention.common.DeLog;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "synerix.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which empties
	 * both tables.
	 */
	private static final int DATABASE_VERSION = 5;

	/**
	 * DBProvider registers its "msgs" and "posts" URI paths under this authority.
	 */
	public static final String AUTHORITY = "com.synerix.intention.db";

	public static final String CREATE_MSG_TABLE = "create table tb_msg ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id text,"
			+ "status text," + "type text," + "delete_flag text,"
			+ "tag_id text," + "_from text," + "_fromuser text," + "_to text,"
			+ "content text," + "time text" + ");";

	public static final String CREATE_POST_TABLE = "create table tb_post ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id text,"
			+ "uid text," + "user text," + "avatar text," + "title text,"
			+ "attr text," + "tag text," + "tag_id text," + "image_url text,"
			+ "up_num text," + "share_num text," + "cmt_num text,"
			+ "status text," + "type text" + ");";

	/**
	 * Package-private, so only classes in this package can create the helper; in the code shown
	 * only DBProvider does.
	 */
	DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MSG_TABLE);
		DeLog.d("onCreate", "create table CREATE_MSG_TABLE.......");
		db.execSQL(CREATE_POST_TABLE);
		DeLog.d("onCreate", "create table CREATE_POST_TABLE.......");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper sends downgrades to onDowngrade instead, so this test holds on every
		// upgrade call.
		if (oldVersion < newVersion) {
			db.execSQL("DROP TABLE if EXISTS tb_msg;");
			DeLog.d("onUpgrade", "drop table tb_msg");
			db.execSQL("DROP TABLE IF EXISTS tb_post;");
			DeLog.d("onUpgrade", "drop table tb_post");
			// Rebuilds both tables with the same statements as a fresh install, leaving them
			// empty.
			onCreate(db);
		}
	}
}
