/*
 * Creates and versions the SQLite file that holds one favorites table, with an auto-incremented
 * integer key and a non-null text column. The open-helper base class calls onCreate on first open
 * and onUpgrade when the stored version differs from this one.
 */
package com.renvotro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AmusementParkDatabaseHelper extends SQLiteOpenHelper {

	public static final String TABLE_FAVORITES = "favorites";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_FAVORITE = "favorite";

	private static final String DATABASE_NAME = "favorites.db";
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_FAVORITES + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_FAVORITE
			+ " text not null);";

	public AmusementParkDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AmusementParkDatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// An upgrade discards every stored favorite, because the table is dropped and rebuilt
		// empty rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
		onCreate(db);
	}

}
