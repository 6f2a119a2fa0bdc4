/*
 * Stores a single on/off setting as the row whose Name is "NetType" in a two-column Config table.
 * The context constructor creates the table if needed. Set updates that row when exactly one
 * exists and inserts it otherwise. Get returns true only when that row's Value reads back as "1".
 * Every method opens and closes its own database. A null context makes each method do nothing, and
 * a SQLException is swallowed, so Get then returns false.
 */
package x.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 网络类型设置的读写
 */
public class NetType {
	private String TableName = "Config";
	private String KeyName = "NetType";
	public NetType() {
		
	}	
	
	public NetType(Context mContext) {
		if(mContext == null)
			return;
		
		DatabaseHelper dbHelper = null;		
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(mContext, null);
			db = dbHelper.getWritableDatabase();			
			// Name is the primary key, so there can be at most one "NetType" row.
			String sql = "CREATE TABLE IF NOT EXISTS "+TableName+" (Name VARCHAR PRIMARY KEY,Value VARCHAR);";
			db.execSQL(sql);		
		} catch (SQLException e) {
			
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();			
		}
	}
	
	public void Set(Context mContext,boolean Value) {
		if(mContext == null)
			return;
		
		DatabaseHelper dbHelper = null;		
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(mContext, null);
			db = dbHelper.getWritableDatabase();
			String[] column = {"Name","Value"};
			Cursor cursor = db.query(TableName, column, "Name='"+KeyName+"'",null, null, null,null);
			Integer RowCount = cursor.getCount();
			cursor.close();
			int iRowsAffected = 0;
			db.beginTransaction();
			// Exactly one existing row means update; zero rows means insert.
			if(RowCount == 1) {
				ContentValues values = new ContentValues();
				values.clear();
				values.put("Name", KeyName);				
				// ContentValues stores the boolean, and SQLite receives it as an integer 1 or 0,
				// which is what Get later compares as text.
				values.put("Value", Value);
				iRowsAffected = db.update(TableName, values, "Name='" + KeyName + "'", null);				
			} else {
				ContentValues values = new ContentValues();
				values.clear();
				values.put("Name", KeyName);
				values.put("Value", Value);				
				// insert returns the new row id, or -1 on failure. Its int value serves as the
				// success test below.
				Long i = db.insert(TableName, null, values);
				iRowsAffected = i.intValue();				
			}
			
			// The write is kept only when the update touched a row or the insert produced a
			// positive row id. Otherwise endTransaction rolls it back.
			if (iRowsAffected > 0)
				db.setTransactionSuccessful();
			
			db.endTransaction();			
		} catch (SQLException e) {
			
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();			
		}
	}
	
	public boolean Get(Context mContext) {	
		boolean V = false;
		if(mContext == null)
			return V;

		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(mContext, null);
			db = dbHelper.getWritableDatabase();
			String[] column = {"Name","Value"};
			Cursor cursor = db.query(TableName, column, "Name='"+KeyName+"'",null, null, null,null);
			Integer RowCount = cursor.getCount();
			// Reads the value only when exactly one row matches and its Name column equals
			// KeyName. Any other case, including a missing row, leaves V false.
			if(RowCount == 1) {
				if(cursor.moveToFirst()) {
					String N = cursor.getString(0);
					if(N != null && N.equals(KeyName)) {
						N = cursor.getString(1);
						// Only the exact text "1" counts as true; "0", null or anything else
						// yields false.
						if(N != null && N.equals("1")) {
							V = true;
						}
					}							
				}
			}
			cursor.close();	
		} catch (SQLException e) {
			
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();			
		}
		
		return V;		
	}
}
