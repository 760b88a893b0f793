package com.renvotro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance is shared across the process. open must be called before any query method,
 * because database stays null until then.
 */
public class FavoritesDataSource {

	// Database fields
	private SQLiteDatabase database;
	private AmusementParkDatabaseHelper dbHelper;
	private String[] allColumns = { AmusementParkDatabaseHelper.COLUMN_ID,
			AmusementParkDatabaseHelper.COLUMN_COMMENT };
	private static FavoritesDataSource dataSource = null;

	private FavoritesDataSource(Context context) {
		dbHelper = new AmusementParkDatabaseHelper(context);
	}

	/**
	 * The first caller's context is kept for the life of the instance; contexts passed later are
	 * ignored.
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
	public Favorites createComment(String comment) {
		// Matching is on the exact text. If a match exists, every row with that text is deleted
		// and null is returned.
		String selection = AmusementParkDatabaseHelper.COLUMN_COMMENT + " = ?";
		String[] selectionArgs = { comment };
		Cursor searchQuery = database.query(
				AmusementParkDatabaseHelper.TABLE_COMMENTS, null, selection,
				selectionArgs, null, null, null);
		Favorites irt = null;

		// comment doesn't exist so insert
		if (searchQuery == null || !searchQuery.moveToFirst()
				|| searchQuery.getCount() <= 0) {
			ContentValues values = new ContentValues();
			values.put(AmusementParkDatabaseHelper.COLUMN_COMMENT, comment);
			long insertId = database.insert(
					AmusementParkDatabaseHelper.TABLE_COMMENTS, null, values);

			// The new row is read back by its generated id, so the returned object carries that
			// id.
			Cursor cursor = database.query(
					AmusementParkDatabaseHelper.TABLE_COMMENTS, allColumns,
					AmusementParkDatabaseHelper.COLUMN_ID + " = " + insertId,
					null, null, null, null);
			cursor.moveToFirst();
			irt = cursorToComment(cursor);
			cursor.close();
		} else {
			database.delete(AmusementParkDatabaseHelper.TABLE_COMMENTS,
					selection, selectionArgs);
		}
		if (searchQuery != null)
			searchQuery.close();

		return irt;
	}

	public void deleteComment(Favorites comment) {
		long id = comment.getId();
		System.out.println("Comment deleted with id: " + id);
		// Deletion is by id only; the stored text is not checked.
		database.delete(AmusementParkDatabaseHelper.TABLE_COMMENTS,
				AmusementParkDatabaseHelper.COLUMN_ID + " = " + id, null);
	}

	public List<Favorites> getAllComments() {
		List<Favorites> comments = new ArrayList<Favorites>();

		Cursor cursor = database.query(
				AmusementParkDatabaseHelper.TABLE_COMMENTS, allColumns, null,
				null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
		// returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Favorites comment = cursorToComment(cursor);
			comments.add(comment);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return comments;
	}

	/**
	 * Column indexes follow allColumns: 0 is the id and 1 is the text.
	 */
	private Favorites cursorToComment(Cursor cursor) {
		Favorites comment = new Favorites();
		comment.setId(cursor.getLong(0));
		comment.setComment(cursor.getString(1));
		return comment;
	}
}
