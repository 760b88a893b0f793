/*
 * Wraps the favorites table in one process-wide instance that holds a writable database handle.
 * Callers get the instance and call open before any query method, since the database field stays
 * null until then; they call close when done. toggleFavorite adds or removes a row keyed by the
 * ride id text, while getAllFavorites and deleteFavorite read and remove rows. Each method maps
 * cursor rows to Favorites objects through cursorToFavorite.
 */
package com.renvotro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDataSource {

	// Database fields
	private SQLiteDatabase database;
	private AmusementParkDatabaseHelper dbHelper;
	/**
	 * This projection order fixes the column positions that cursorToFavorite reads: index 0 is the
	 * id and index 1 is the ride id.
	 */
	private String[] allColumns = { AmusementParkDatabaseHelper.COLUMN_ID,
			AmusementParkDatabaseHelper.COLUMN_FAVORITE };
	private static FavoritesDataSource dataSource = null;

	private FavoritesDataSource(Context context) {
		dbHelper = new AmusementParkDatabaseHelper(context);
	}

	/**
	 * The first Context passed in creates the helper; later calls return the same instance and
	 * ignore their argument.
	 */
	public static FavoritesDataSource getInstance(Context ctx) {

		if (dataSource == null) {
			dataSource = new FavoritesDataSource(ctx);
		}

		return dataSource;

	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * It creates the favorite record if not exists otherwise it will remove the
	 * favorites record
	 */
	public Favorites toggleFavorite(String rideId) {
		String selection = AmusementParkDatabaseHelper.COLUMN_FAVORITE + " = ?";
		String[] selectionArgs = { rideId };
		Cursor searchQuery = database.query(
				AmusementParkDatabaseHelper.TABLE_FAVORITES, null, selection,
				selectionArgs, null, null, null);
		Favorites favorite = null;

		// favorite doesn't exist so insert
		if (searchQuery == null || !searchQuery.moveToFirst()
				|| searchQuery.getCount() <= 0) {
			ContentValues values = new ContentValues();
			values.put(AmusementParkDatabaseHelper.COLUMN_FAVORITE, rideId);
			long insertId = database.insert(
					AmusementParkDatabaseHelper.TABLE_FAVORITES, null, values);

			// Reads the new row back by its generated key, so the returned object carries the
			// database id.
			Cursor cursor = database.query(
					AmusementParkDatabaseHelper.TABLE_FAVORITES, allColumns,
					AmusementParkDatabaseHelper.COLUMN_ID + " = " + insertId,
					null, null, null, null);
			cursor.moveToFirst();
			favorite = cursorToFavorite(cursor);
			cursor.close();
		} else {
			database.delete(AmusementParkDatabaseHelper.TABLE_FAVORITES,
					selection, selectionArgs);
		}
		if (searchQuery != null)
			searchQuery.close();

		return favorite;
	}

	public void deleteFavorite(Favorites favorite) {
		long id = favorite.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete(AmusementParkDatabaseHelper.TABLE_FAVORITES,
				AmusementParkDatabaseHelper.COLUMN_ID + " = " + id, null);
	}

	public List<Favorites> getAllFavorites() {
		List<Favorites> favorites = new ArrayList<Favorites>();

		Cursor cursor = database.query(
				AmusementParkDatabaseHelper.TABLE_FAVORITES, allColumns, null,
				null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Favorites favorite = cursorToFavorite(cursor);
			favorites.add(favorite);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return favorites;
	}

	private Favorites cursorToFavorite(Cursor cursor) {
		Favorites favorite = new Favorites();
		favorite.setId(cursor.getLong(0));
		favorite.setRideId(cursor.getString(1));
		return favorite;
	}
}
