/*
 * Stores one boolean flag as a row of a key/value table named Config, under the key
 * StandardProcesses. The constructor creates the table if it is absent. Set updates the existing
 * row or inserts a new one inside a transaction. Get reads the flag back as true only when the
 * stored value is "1". Each call opens its own DatabaseHelper and database and closes both in
 * finally, and an SQLException is swallowed, so a failure leaves the flag unchanged or reads it as
 * false. With a null Context each method does nothing, and Get returns false.
 */
package x.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class StandardProcesses {
	private String TableName="Config";
	private String KeyName = "StandardProcesses";
	public StandardProcesses(Context context) {
		if(context==null)	return;
		DatabaseHelper dbHelper = null;  
		SQLiteDatabase db=null;
        try {  
            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            String sql = "CREATE TABLE IF NOT EXISTS "+TableName+" (Name VARCHAR PRIMARY KEY,Value VARCHAR);";
			db.execSQL(sql);
        } catch (SQLException e) { 
        }
        finally
        {
        	if(db!=null) db.close();
        	if(dbHelper!=null) dbHelper.close();
        }
	}

	
	public void Set(Context context, boolean value) 
	{
		 if(context==null) return;
	      
	     DatabaseHelper dbHelper = null;  
		 SQLiteDatabase db=null;
		 try {  
			 dbHelper = new DatabaseHelper(context, null);
		     db = dbHelper.getWritableDatabase();
		     String[] column = new String[] { "Name", "Value" };
		     Cursor cursor = db.query(TableName, column, "Name='" + this.KeyName + "'", null, null, null, null);
		     Integer RowCount=cursor.getCount();
		     cursor.close();
		     int iRowsAffected=0;
		     db.beginTransaction();
		     if(RowCount==1)
		     {
		    	 ContentValues values = new ContentValues(); 
		         values.clear();
		         values.put("Name", this.KeyName);
		         // SQLite stores a Boolean bound through ContentValues as 1 or 0, and Get later
		         // reads it back as the string "1" or "0".
		         values.put("Value", value); 
		         iRowsAffected = db.update(TableName, values, "Name='" + this.KeyName + "'", null);
		     }
		     else
		     {
		    	 ContentValues values = new ContentValues(); 
		         values.clear();
		         values.put("Name", this.KeyName);
		         values.put("Value", value); 
		         // insert returns the new rowid, or -1 on failure, so a failed insert leaves
		         // iRowsAffected below 1 and the transaction is rolled back.
		         Long i = db.insert(TableName, null, values);
		         iRowsAffected = i.intValue();
		     }

		     if (iRowsAffected > 0) 
             {
		    	 db.setTransactionSuccessful();
             }
             db.endTransaction();
        } catch (SQLException e) { 
        }
        finally
        {
        	// A transaction is still open here only when an exception skipped the endTransaction
        	// above, so it is ended before the database is closed.
        	if(db!=null && db.inTransaction()) db.endTransaction();
        	if(db!=null) db.close();
        	if(dbHelper!=null) dbHelper.close();
        }
	}
	
	public boolean Get(Context context) 
	{
		 boolean V=false;
		 if(context==null) return V;
	      
	     DatabaseHelper dbHelper = null;  
		 SQLiteDatabase db=null;
		 try {   
			 dbHelper = new DatabaseHelper(context, null);
		     db = dbHelper.getWritableDatabase();
		     String[] column = new String[] { "Name", "Value" };
		     Cursor cursor = db.query(TableName, column, "Name='" + this.KeyName + "'", null, null, null, null);
		     Integer RowCount=cursor.getCount();
		     if(RowCount==1)
		     {
		    	 if(cursor.moveToFirst())
		    	 {
		    		 String  N=cursor.getString(0);
		    		 if(N!=null)
		    		 {
		    			 if(N.equals(this.KeyName))
		    			 {
		    				 N=cursor.getString(1);
		    				 if(N!=null)
		    				 {
		    					if(N.equals("1"))
		    					{
		    						V=true;
		    					}
		    				 }
		    			 }
		    		 }
		    	 }
		     }
		     cursor.close();
        } catch (SQLException e) { 
        }
        finally
        {
        	if(db!=null) db.close();
        	if(dbHelper!=null) dbHelper.close();
        }
        return V;
	}
}
