/*
 * Stores surveyed points and the projects they belong to in one SQLite file with two tables. Each
 * point row keeps B, L, H, X, Y, a note, an image value and a date-time as text, plus an integer
 * project ID; each project row holds an autoincrement ID and a name. Reads build PointRecord or
 * LabeledCount objects by column position, so the column order set in onCreate must match every
 * reader. Updates and deletes close the database afterwards, while queries and inserts leave it
 * open, and the helper reopens it on the next call.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class PointDatabase extends SQLiteOpenHelper {
	  
	public static String DB_NAME="MyDB.db";
	/**
	 * Version 2 is what makes onUpgrade run on databases created at version 1, which adds the
	 * Project column.
	 */
	public static int DB_VERSION=2;
	public static String TABLE_POINT="Point_info";
	public static String COL_ID="ID";
	public static String COL_B="B";
	public static String COL_L="L";
	public static String COL_H="H";
	public static String COL_X="X";
	public static String COL_Y="Y";
	public static String COL_NOTE="Note";
	public static String COL_IMAGE="Image";
	public static String COL_DATETIME="DateTime";
	public static String COL_PROJECT="Project";
	public static String TABLE_PROJECT_POINT="Project_point";
	public static String COL_ID_PROJECT="ID_project";
	public static String COL_NAME_PROJECT="Name_project";
	
	public static String CREATE_PROJECT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PROJECT_POINT + "(" + COL_ID_PROJECT
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_NAME_PROJECT
			+ " TEXT)";
	
	/**
	 * DEFAULT 0 gives every point that existed before the upgrade project ID 0.
	 */
	private static final String ADD_PROJECT_COLUMN_SQL = "ALTER TABLE "
			+ TABLE_POINT + " ADD COLUMN " + COL_PROJECT
			+ " INTEGER DEFAULT 0";
  
    public PointDatabase(Context context) {  
        super(context, DB_NAME, null, DB_VERSION);  
    }  
    //get all info from database
    public ArrayList<PointRecord> getAllPoints(){
		ArrayList<PointRecord> listPointInfo = new ArrayList<PointRecord>();
	    // Select All Query
	    String selectQuery = "SELECT  * FROM " + TABLE_POINT;
	 
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows
	    if (cursor.moveToFirst()) {
				do {
					PointRecord pointInfo=new PointRecord();
					// Column positions follow onCreate: 0 is ID, 1 to 5 are B, L, H, X and Y, 6 is
					// note, 7 is image, 8 is date-time and 9 is project. The ID is read as text
					// and parsed to an int.
					pointInfo.setId(Integer.parseInt(cursor.getString(0)));
					 pointInfo.setCoordB(cursor.getString(1));
					 pointInfo.setCoordL(cursor.getString(2));
					 pointInfo.setCoordH(cursor.getString(3));
					 pointInfo.setCoordX(cursor.getString(4));
					 pointInfo.setCoordY(cursor.getString(5));
					 pointInfo.setNote(cursor.getString(6));
					 pointInfo.setImage(cursor.getString(7));
					 pointInfo.setDateTime(cursor.getString(8));
					 pointInfo.setProject(cursor.getInt(9));
					 listPointInfo.add(pointInfo);
				} while (cursor.moveToNext());
			}
		cursor.close();
		return listPointInfo;
    }
	// get all info from database in a project
    public ArrayList<PointRecord> getPointsByProject(Integer project ){
		ArrayList<PointRecord> listPointInfo = new ArrayList<PointRecord>();
	    // The project is pasted into the SQL as a quoted literal. SQLite converts '3' to 3 when
	    // comparing it with the integer column, so project 3 matches rows with Project 3. A null
	    // project becomes the text 'null', which matches no integer.
	    String selectQuery = "SELECT * FROM " + TABLE_POINT + " WHERE "
				+ COL_PROJECT + " ='" + project + "'" ;
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows
	    if (cursor.moveToFirst()) {
				do {
					PointRecord pointInfo=new PointRecord();
					pointInfo.setId(Integer.parseInt(cursor.getString(0)));
					 pointInfo.setCoordB(cursor.getString(1));
					 pointInfo.setCoordL(cursor.getString(2));
					 pointInfo.setCoordH(cursor.getString(3));
					 pointInfo.setCoordX(cursor.getString(4));
					 pointInfo.setCoordY(cursor.getString(5));
					 pointInfo.setNote(cursor.getString(6));
					 pointInfo.setImage(cursor.getString(7));
					 pointInfo.setDateTime(cursor.getString(8));
					 pointInfo.setProject(cursor.getInt(9));
					 listPointInfo.add(pointInfo);
				} while (cursor.moveToNext());
			}
		cursor.close();
		return listPointInfo;
    }
    
   public ArrayList<PointRecord> searchPoints(String searchQuery) {
		ArrayList<PointRecord> listPointInfo = new ArrayList<PointRecord>();

		// the search text is bound as an argument of every LIKE
		String selectQuery = "SELECT * FROM " + TABLE_POINT + " WHERE "
				+ COL_NOTE + " LIKE ? OR " + COL_B
				+ " LIKE ? OR " + COL_L + " LIKE ? OR " + COL_H
				+ " LIKE ? OR " + COL_X + " LIKE ? OR " + COL_Y + " LIKE ?";
		// The same pattern is bound to all six placeholders, so searching 12 returns any point
		// whose note or any coordinate contains 12. A percent sign or underscore in the search
		// text keeps its LIKE meaning.
		String pattern = "%" + searchQuery + "%";
		String[] args = { pattern, pattern, pattern, pattern, pattern, pattern };

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, args);

		// looping through all rows
		if (cursor.moveToFirst()) {
				do {
					PointRecord pointInfo=new PointRecord();
					pointInfo.setId(Integer.parseInt(cursor.getString(0)));
					 pointInfo.setCoordB(cursor.getString(1));
					 pointInfo.setCoordL(cursor.getString(2));
					 pointInfo.setCoordH(cursor.getString(3));
					 pointInfo.setCoordX(cursor.getString(4));
					 pointInfo.setCoordY(cursor.getString(5));
					 pointInfo.setNote(cursor.getString(6));
					 pointInfo.setImage(cursor.getString(7));
					 pointInfo.setDateTime(cursor.getString(8));
					 pointInfo.setProject(cursor.getInt(9));
					 listPointInfo.add(pointInfo);
				} while (cursor.moveToNext());
			}
		cursor.close();
		return listPointInfo;
	}
   
   // get a point's info from database
	public PointRecord getPoint(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Columns are named explicitly in table order, so indexes 0 to 9 match those used by the
		// other readers.
		Cursor cursor = db.query(TABLE_POINT, new String[] { COL_ID, COL_B,
				COL_L, COL_H, COL_X, COL_Y, COL_NOTE, COL_IMAGE, COL_DATETIME,
				COL_PROJECT }, COL_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		try {
			// If no row has the id, moveToFirst finds nothing and getString throws, and the
			// finally block still closes the cursor. Here the project is parsed from text rather
			// than read with getInt.
			PointRecord pointInfo = new PointRecord(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8),
					Integer.parseInt(cursor.getString(9)) );

			return pointInfo;
		} finally {
			cursor.close();
		}
	}
   
    // delete point or multi points
   public void deletePoints(List<Integer> listId){
	   SQLiteDatabase db=this.getWritableDatabase();
	   // Positions run from 1 to size and index the list at position minus 1, so each ID is
	   // deleted with its own statement. An empty list deletes nothing and only closes the
	   // database.
	   for (int position=1;position<=listId.size();position++){
	   String[] agr={String.valueOf(listId.get(position-1))};
	   db.delete(TABLE_POINT,COL_ID+" = ? ",agr);
	   }
	   db.close();
	   
   }
   // insert a new point
    public void insertPoint(PointRecord pointInfo){
	   SQLiteDatabase db=this.getWritableDatabase();
	   // The null lets AUTOINCREMENT assign the ID, and the nine placeholders follow the column
	   // order from B through Project.
	   String InsertQuery = "INSERT INTO " + TABLE_POINT + " VALUES(null,?,?,?,?,?,?,?,?,?)";
	   SQLiteStatement InsertStatement = db.compileStatement(InsertQuery);
	   InsertStatement.clearBindings();
	   // bindString rejects null with IllegalArgumentException, so every text field of the record
	   // must be set before inserting.
	   InsertStatement.bindString(1, pointInfo.coordB);
	   InsertStatement.bindString(2, pointInfo.coordL);
	   InsertStatement.bindString(3, pointInfo.coordH);
	   InsertStatement.bindString(4, pointInfo.coordX);
	   InsertStatement.bindString(5, pointInfo.coordY);
	   InsertStatement.bindString(6, pointInfo.note);
	   InsertStatement.bindString(7, pointInfo.image);
	   InsertStatement.bindString(8, pointInfo.dateTime);
	   // The int project is bound as a double. The INTEGER column stores a whole value such as 2.0
	   // as the integer 2, which getInt and the project filter then read back.
	   InsertStatement.bindDouble(9, pointInfo.project);
	   InsertStatement.executeInsert(); 
	   InsertStatement.close();
	   
}
	// update point's information
	public void updatePoint(PointRecord pointInfo, int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The row to change is chosen by the id argument, not by the record's own ID, and all nine
		// data columns are overwritten.
		values.put(COL_B, pointInfo.getLatitude());
		values.put(COL_L, pointInfo.getLongitude());
		values.put(COL_H, pointInfo.getHeight());
		values.put(COL_X, pointInfo.getX());
		values.put(COL_Y, pointInfo.getY());
		values.put(COL_NOTE, pointInfo.getNote());
		values.put(COL_IMAGE, pointInfo.getImage());
		values.put(COL_DATETIME, pointInfo.getDateTime());
		values.put(COL_PROJECT, pointInfo.getProjectId());

		String[] agrs = { String.valueOf(id) };
		db.update(TABLE_POINT, values, COL_ID + " = ? ", agrs);
		db.close();

	}

	// insert a new project
	public void insertProject(LabeledCount projectInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The null first value lets AUTOINCREMENT choose the project ID, and the label must be
		// non-null for bindString.
		String InsertQuery = "INSERT INTO " + TABLE_PROJECT_POINT
				+ " VALUES(null,?)";

		SQLiteStatement InsertStatement = db.compileStatement(InsertQuery);
		InsertStatement.clearBindings();
		InsertStatement.bindString(1, projectInfo.label);
		InsertStatement.executeInsert();
		InsertStatement.close();

	}

	// update project's name
	public void updateProject(LabeledCount projectInfo, int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_NAME_PROJECT, projectInfo.getLabel());

		String[] agrs = { String.valueOf(id) };
		// Only the name column changes, and the row is matched on ID_project.
		db.update(TABLE_PROJECT_POINT, values, COL_ID_PROJECT + " = ? ", agrs);
		db.close();

	}

	// get all of projects in database
	public ArrayList<LabeledCount> getAllProjects() {
		ArrayList<LabeledCount> listProjectInfo = new ArrayList<LabeledCount>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_PROJECT_POINT;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows
		if (cursor.moveToFirst()) {
			do {
				LabeledCount projectInfo = new LabeledCount();
				// The project ID from column 0 is kept in the id field.
				projectInfo.setId(Integer.parseInt(cursor
						.getString(0)));
				projectInfo.setLabel(cursor.getString(1));
				listProjectInfo.add(projectInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listProjectInfo;
	}

	// get a list point in database
	public ArrayList<PointRecord> getPointsPage(int position) {
		ArrayList<PointRecord> listPointInfo = new ArrayList<PointRecord>();
		// Each page holds one point and position is 1-based, so position 5 gives OFFSET 4 and the
		// fifth row. A position beyond the count gives an empty list, and with no ORDER BY the
		// rows come in whatever order SQLite returns them.
		String selectQuery = "SELECT  * FROM " + TABLE_POINT
				+ " LIMIT 1 OFFSET " + (position - 1);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows
		if (cursor.moveToFirst()) {
			do {
				PointRecord pointInfo = new PointRecord();
				pointInfo.setId(Integer.parseInt(cursor.getString(0)));
				pointInfo.setCoordB(cursor.getString(1));
				pointInfo.setCoordL(cursor.getString(2));
				pointInfo.setCoordH(cursor.getString(3));
				pointInfo.setCoordX(cursor.getString(4));
				pointInfo.setCoordY(cursor.getString(5));
				pointInfo.setNote(cursor.getString(6));
				pointInfo.setImage(cursor.getString(7));
				pointInfo.setDateTime(cursor.getString(8));
				pointInfo.setProject(cursor.getInt(9));
				listPointInfo.add(pointInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listPointInfo;
	}

	// get point count from database
	public int getPointCount() {
		// Counts by loading every row and asking the cursor for its size, so the cost grows with
		// the table.
		String countQuery = "SELECT  * FROM " + TABLE_POINT;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	// get a list project in database
	public ArrayList<LabeledCount> getProjectsPage(int position) {
		ArrayList<LabeledCount> listProjectInfo = new ArrayList<LabeledCount>();
		// Uses the same paging as getPointsPage, with one project per 1-based position.
		String selectQuery = "SELECT  * FROM " + TABLE_PROJECT_POINT
				+ " LIMIT 1 OFFSET " + (position - 1);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows
		if (cursor.moveToFirst()) {
			do {
				LabeledCount projectInfo = new LabeledCount();
				projectInfo.setId(Integer.parseInt(cursor.getString(0)));
				projectInfo.setLabel(cursor.getString(1));
				listProjectInfo.add(projectInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listProjectInfo;
	}

	// get project count from database
	public int getProjectCount() {
		String countQuery = "SELECT  * FROM " + TABLE_PROJECT_POINT;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	// delete point
	public void deletePoint(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		String[] agrs = { String.valueOf(id) };
		db.delete(TABLE_POINT, COL_ID + " = ? ", agrs);
		db.close();

	}

	// delete project
	public void deleteProject(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		String[] agrs = { String.valueOf(id) };
		// Only the project row is removed. Points that carry this project ID keep it, and
		// getPointsByProject still finds them.
		db.delete(TABLE_PROJECT_POINT, COL_ID_PROJECT + " = ? ", agrs);
		db.close();

	}
   
    // create SQL table when running for the first
    @Override  
    public void onCreate(SQLiteDatabase db) {  
       // New databases get the Project column here without a default, whereas upgraded ones get
       // DEFAULT 0 from ADD_PROJECT_COLUMN_SQL. The column order set here is the one every reader
       // and insertPoint relies on.
       String CREATE_POINT_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_POINT + "(" + COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_B
				+ " TEXT," + COL_L + " TEXT," + COL_H + " TEXT,"
				+ COL_X + " TEXT," + COL_Y + " TEXT," + COL_NOTE + " TEXT,"
				+ COL_IMAGE + " TEXT," + COL_DATETIME + " TEXT,"
				+ COL_PROJECT+ " INTEGER)";

		// The project table is created first, and both statements use IF NOT EXISTS.
		db.execSQL(CREATE_PROJECT_TABLE_SQL);
		db.execSQL(CREATE_POINT_TABLE);
    }  
  
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Comparing with DB_VERSION means any database below the current version gets the ALTER,
		// so a version 1 file gains the Project column with existing rows set to 0. Raising
		// DB_VERSION would let a version 2 file pass this check too and run the ALTER on a table
		// that already has the column.
		if (oldVersion < DB_VERSION) {
			db.execSQL(ADD_PROJECT_COLUMN_SQL);
		}
	}
}
