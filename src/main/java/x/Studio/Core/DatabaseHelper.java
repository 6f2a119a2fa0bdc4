package x.Studio.Core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database file. Its users create their own tables (CREATE TABLE IF NOT EXISTS),
 * so onCreate and onUpgrade have nothing to add.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DatabaseName = "x.Studio.db";
	private static final int DatabaseVersion = 1;

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DatabaseName, factory, DatabaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
