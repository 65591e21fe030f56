package app.renladex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the saved refresh interval, location-display flag and info-position flag as rows of one
 * table.
 */
public class IntervalDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "interval.db";
	private static final int DATABASE_VERSION = 1;

	public IntervalDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		// sql create table query
		String query = "create table interval(_id integer primary key autoincrement, interval INTEGER, locdisp INTEGER, infopos text not null);";
		// infopos has TEXT affinity, so SQLite stores the number written to it as text. It is read
		// back with getLong.
		database.execSQL(query);
	}

	// Method is called during an upgrade of the database, e.g. if you increase
	// the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Any version change drops all saved rows.
		String dropquery = "DROP TABLE IF EXISTS interval"; 
		database.execSQL(dropquery);
		onCreate(database);
	}
}
