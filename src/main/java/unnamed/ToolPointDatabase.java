/*
 * Keeps a separate SQLite file of tool points, each row an autoincrement ID plus B, L, H, X and Y
 * stored as text, read back as SerializableRecord objects. Points are added with insertPoint and
 * read either all at once with getAllPoints or one at a time by 1-based position with getPoint.
 * getPointCount gives the range of valid positions. deletePoint and deleteAllPoints close the
 * database afterwards, and the helper reopens it on the next call.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class ToolPointDatabase extends SQLiteOpenHelper {
	  
	public static String DB_NAME="MyDB_tool1.db";
	public static int DB_VERSION=1;
	public static String TABLE_TOOL_POINT="Point_info_tool1";
	public static String COL_ID="ID";
	public static String COL_B="B";
	public static String COL_L="L";
	public static String COL_H="H";
	public static String COL_X="X";
	public static String COL_Y="Y";
  
    public ToolPointDatabase(Context context) {  
        super(context, DB_NAME, null, DB_VERSION);  
    }  
    //get all info from database
    public ArrayList<SerializableRecord> getAllPoints(){
		ArrayList<SerializableRecord> listPointInfo = new ArrayList<SerializableRecord>();
	    // Select All Query
	    String selectQuery = "SELECT  * FROM " + TABLE_TOOL_POINT;
	 
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows
	    if (cursor.moveToFirst()) {
				do {
					SerializableRecord pointInfo=new SerializableRecord();
					// Column positions follow onCreate: 0 is ID, then B, L, H, X and Y sit at 1 to
					// 5. The ID is read as text and parsed to an int.
					pointInfo.setId(Integer.parseInt(cursor.getString(0)));
					 pointInfo.setCoordB(cursor.getString(1));
					 pointInfo.setCoordL(cursor.getString(2));
					 pointInfo.setCoordH(cursor.getString(3));
					 pointInfo.setCoordX(cursor.getString(4));
					 pointInfo.setCoordY(cursor.getString(5));
					 listPointInfo.add(pointInfo);
				} while (cursor.moveToNext());
			}
		cursor.close();
		return listPointInfo;
    }
    // get point at a position
	public ArrayList<SerializableRecord> getPoint(int position) {
		ArrayList<SerializableRecord> listPointInfo = new ArrayList<SerializableRecord>();

		// Position 1 gives OFFSET 0 and the first row, so positions 1 to getPointCount each give a
		// one-element list, and a larger position gives an empty one.
		String selectQuery = "SELECT  * FROM " + TABLE_TOOL_POINT
				+ " LIMIT 1 OFFSET " + (position - 1);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows
		if (cursor.moveToFirst()) {
				do {
					SerializableRecord pointInfo = new SerializableRecord();
					pointInfo.setId(Integer.parseInt(cursor.getString(0)));
					pointInfo.setCoordB(cursor.getString(1));
					pointInfo.setCoordL(cursor.getString(2));
					pointInfo.setCoordH(cursor.getString(3));
					pointInfo.setCoordX(cursor.getString(4));
					pointInfo.setCoordY(cursor.getString(5));
					listPointInfo.add(pointInfo);
				} while (cursor.moveToNext());
			}
		cursor.close();
		return listPointInfo;
	}
    // insert new point
    public void insertPoint(SerializableRecord pointInfo){
	   SQLiteDatabase db=this.getWritableDatabase();
	   // The null lets AUTOINCREMENT assign the ID, and the five placeholders follow the column
	   // order. bindString rejects null, so all five coordinates must be set.
	   String InsertQuery = "INSERT INTO " + TABLE_TOOL_POINT + " VALUES(null,?,?,?,?,?)";
	   SQLiteStatement InsertStatement = db.compileStatement(InsertQuery);
	   InsertStatement.clearBindings();
	   InsertStatement.bindString(1, pointInfo.coordB);
	   InsertStatement.bindString(2, pointInfo.coordL);
	   InsertStatement.bindString(3, pointInfo.coordH);
	   InsertStatement.bindString(4, pointInfo.coordX);
	   InsertStatement.bindString(5, pointInfo.coordY);
	   InsertStatement.executeInsert(); 
	   InsertStatement.close();
}
    
	// get point count from database
	public int getPointCount() {
		// Loads every row just to read the cursor's size.
		String countQuery = "SELECT  * FROM " + TABLE_TOOL_POINT;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	// delete point from table
	public void deletePoint(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		String[] agrs = { String.valueOf(id) };
		db.delete(TABLE_TOOL_POINT, COL_ID + " = ? ", agrs);
		db.close();

	}

	// delete all points
	public void deleteAllPoints() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TOOL_POINT, null, null);
		// Resetting the SQLITE_SEQUENCE entry makes IDs start again at 1 after the table is
		// emptied.
		db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '"
				+ TABLE_TOOL_POINT + "'");
		db.close();
	}
   
    // create SQL table when running for the first
    @Override  
    public void onCreate(SQLiteDatabase db) { 
    	// B, L, H, X and Y are TEXT, so values come back as the strings that were inserted, and
    	// the order here fixes the indexes used by the readers.
    	String CREATE_TOOL_POINT_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_TOOL_POINT + "(" + COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_B
				+ " TEXT," + COL_L + " TEXT," + COL_H + " TEXT,"
				+ COL_X + " TEXT," + COL_Y + " TEXT" + ")";

		db.execSQL(CREATE_TOOL_POINT_TABLE);
    }  
  
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, losing every stored tool
		// point.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOOL_POINT);
		onCreate(db);
	}
}
