/*
 * Wraps the interval table that IntervalDbHelper creates and maps its rows to IntervalRecord
 * objects. The constructor only builds the helper. open must be called first, because every other
 * method uses the database handle that open sets and that stays null until then. Rows are added
 * one at a time, removed one at a time from the front of an unordered query, or read all at once.
 */
package app.renladex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class IntervalStore {

	// Database fields
	private SQLiteDatabase database;
	private IntervalDbHelper dbHelper;
	/**
	 * The column order here fixes the indexes that cursorToRecord reads: 0 is the id, 1 interval,
	 * 2 locdisp and 3 infopos.
	 */
	private String[] allColumns = { "_id", "interval", "locdisp", "infopos" };

	public IntervalStore(Context context) {
		dbHelper = new IntervalDbHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public IntervalRecord insertInterval(long newInterval, long locDisp, long infoPos) {
		ContentValues values = new ContentValues();
		values.put("interval", newInterval);
		values.put("locdisp", locDisp);
		values.put("infopos", infoPos);
		long insertId = database.insert("interval", null,
				values);
		// Re-reads the new row by its generated id so the returned record carries that id.
		Cursor cursor = database.query("interval",
				allColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		IntervalRecord newRecord = cursorToRecord(cursor);
		cursor.close();
		return newRecord;
	}

	public void deleteFirst() {
		// No ORDER BY is given, so the row removed is whichever one the query returns first. An
		// empty table leaves nothing to delete.
		Cursor cursor = database.query("interval",
				allColumns, null, null,
				null, null, null);
		cursor.moveToFirst();
		
		if (cursor.getCount() > 0) {
			IntervalRecord record = cursorToRecord(cursor);
		    database.delete("interval", "_id"
		        + " = " + record.getId(), null);
		}
		cursor.close();
	}

	public List<IntervalRecord> getAll() {
		List<IntervalRecord> list = new ArrayList<IntervalRecord>();

		Cursor cursor = database.query("interval",
				allColumns, null, null, null, null, null);

 		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			IntervalRecord record = cursorToRecord(cursor);
			list.add(record);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return list;
	}

	private IntervalRecord cursorToRecord(Cursor cursor) {
		IntervalRecord record = new IntervalRecord();
		record.setId(cursor.getLong(0));
		record.setInterval(cursor.getInt(1));
		record.setLocDisp(cursor.getLong(2));
		record.setInfoPos(cursor.getLong(3));
		return record;
	}
}
