package tw.belrovo.FullScreenCallerPicture21;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds one row per stored contact and its caller picture. Other classes read columns by index (0
 * _id, 1 contact_uri, 2 contact_name, 3 contact_number, 4 contact_pic_path, 5
 * contact_thumbnail_path), so the column order in onCreate must not change.
 */
public class ContactDB extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "contact_pic_db"; // db filename
	private static final int DATABASE_VERSION = 1;				  // db newest version
	private static final String TABLE_NAME = "contact_pic_table"; // table name

	// Table fields
	// _id, contact_uri, contact_name, contact_number, contact_pic_path, contact_thumbnail_path
	public static final String FIELD_id = "_id";

	public ContactDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// call when database created
	public void onCreate(SQLiteDatabase db) {
		// Init SQL             
		String sql = "CREATE TABLE " + TABLE_NAME + " (" +
		FIELD_id                      + " INTEGER primary key autoincrement,  " + 
		"contact_uri text, " +
		"contact_name text, " +
		"contact_number text, " +
		"contact_pic_path text, " +
		"contact_thumbnail_path text)";
			
		db.execSQL(sql);          // exec new SQL          

	}

	/**
	 * With DATABASE_VERSION at 1 this is never called. Raising the version without adding
	 * migration here leaves the existing table as it is.
	 */
	public void onUpgrade(SQLiteDatabase db,
						  int oldVersion, int newVersion) {
		
	}
	
	// get contacts with the given number
	public Cursor getContact(String pNumber) {
		SQLiteDatabase db = this.getReadableDatabase();
	    // The match is exact text equality. Callers strip '-' before lookup, so "555-1234" is
	    // looked up as "5551234" and matches only a number stored without dashes.
	    // The caller owns the returned cursor.
	    return db.query(TABLE_NAME, null, "contact_number=?", new String[] { pNumber }, null, null, null);
	}
	
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		
	    // Rows are ordered by name. ContactList list positions map one-to-one onto this cursor's
	    // row positions.
	    return db.query(TABLE_NAME,
	    						null, null, null, null, null, "contact_name");
	}
	
	// insert database
	public long insert( String uri, String name, String number, String path, String thumbnail_path  ) {
	    
	    SQLiteDatabase db = this.getWritableDatabase();
	    
	    // insert new data, id auto incremental, return id
	    ContentValues cv = new ContentValues();
	    cv.put("contact_uri", uri);
	    cv.put("contact_name", name);
	    cv.put("contact_number", number);
	    cv.put("contact_pic_path", path);
	    cv.put("contact_thumbnail_path", thumbnail_path);
	    // Returns the new _id, or -1 if the insert failed.
	    return db.insert(TABLE_NAME, null, cv);
	  }

	  // delete database
	  public void delete(int id) {
		  
		  SQLiteDatabase db = this.getWritableDatabase();

		  String where = FIELD_id + " = ?";
		  String[] whereValue = { Integer.toString(id) };

		  // Removes only the row with this _id. If no row matches, nothing happens.
		  db.delete(TABLE_NAME, where, whereValue);
	  }
	
	// update database
	public void update(int id, String uri, String name,  String number, String path, String thumbnail_path) 
	{
		
	  SQLiteDatabase db = this.getWritableDatabase();

	  String where = FIELD_id + " = ?";
	  String[] whereValue = { Integer.toString(id) };

	  ContentValues cv = new ContentValues();
	  cv.put("contact_uri", uri);
	  cv.put("contact_name", name);
	  cv.put("contact_number", number);
	  cv.put("contact_pic_path", path);
	  cv.put("contact_thumbnail_path", thumbnail_path);

	  // All five columns are overwritten, so callers must pass the current values for anything
	  // they mean to keep.
	  db.update(TABLE_NAME, cv, where, whereValue);
	}
}
