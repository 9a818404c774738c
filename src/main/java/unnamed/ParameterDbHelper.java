/*
 * Stores parameter sets as rows of one SQLite table through SQLiteOpenHelper, which calls onCreate
 * when the database is first opened and onUpgrade when the version rises. saveParameter turns a
 * ParameterRecord into a row, getParameterAt reads one row back by its position, and
 * clearParameters empties the table and restarts the ID counter. The column order in onCreate
 * fixes the cursor indices used when reading, so the create statement, the COLUMN constants and
 * those indices have to change together.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ParameterDbHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "MyParametersSave.db";
    public static int DATABASE_VERSION = 1; //Database Version
    public static String TABLE_NAME = "Parameter"; //Table Name
    /**
     * ID is the autoincrement key; COLUMN_1 to COLUMN_11 are TEXT and COLUMN_12 and COLUMN_13 are
     * INTEGER, matching value1 to value11 and intValue1 and intValue2 of ParameterRecord.
     */
    public static String COLUMN_ID = "ID"; //Table Field
    public static String COLUMN_1 = "a"; //Table Field
    public static String COLUMN_2 = "b"; //Table Field
    public static String COLUMN_3 = "L0"; //Table Field
    public static String COLUMN_4 = "x0"; //Table Field
    public static String COLUMN_5 = "y0"; //Table Field
    public static String COLUMN_6 = "z0"; //Table Field
    public static String COLUMN_7 = "w0"; //Table Field
    public static String COLUMN_8 = "k0"; //Table Field
    public static String COLUMN_9 = "e0"; //Table Field
    public static String COLUMN_10 = "k"; //Table Field
    public static String COLUMN_11 = "muichieu"; //Table Field
    public static String COLUMN_12 = "intKTT"; //Table Field
    public static String COLUMN_13 = "intELip"; //Table Field

    public ParameterDbHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }
    /**
     * at is 1-based: at 1 gives OFFSET 0 and the first row, at 3 gives OFFSET 2. The list holds at
     * most one record and is empty when at is past the last row.
     */
    public ArrayList<ParameterRecord> getParameterAt(int at) {
        ArrayList<ParameterRecord> records = new ArrayList<>();

        // Select the single row at the given 1-based position
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " LIMIT 1 OFFSET " + (at -1);

        // Get Writable Database
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        // Looping Through the Rows and Adding Them to The List
        if (cursor.moveToFirst()) {
            do {
                ParameterRecord record = new ParameterRecord();
                // Index 0 is the ID column, read as text and parsed to int; indices 1 to 13 follow
                // the onCreate column order, so reordering columns there shifts every index here.
                record.setRecordId(Integer.parseInt(cursor.getString(0)));
                record.setValue1(cursor.getString(1));
                record.setValue2(cursor.getString(2));
                record.setValue3(cursor.getString(3));
                record.setValue4(cursor.getString(4));
                record.setValue5(cursor.getString(5));
                record.setValue6(cursor.getString(6));
                record.setValue7(cursor.getString(7));
                record.setValue8(cursor.getString(8));
                record.setValue9(cursor.getString(9));
                record.setValue10(cursor.getString(10));
                record.setValue11(cursor.getString(11));
                record.setIntValue1(cursor.getInt(12));
                record.setIntValue2(cursor.getInt(13));
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }

    public void clearParameters() {
        SQLiteDatabase database = this.getWritableDatabase();
        // Truncate
        database.delete(TABLE_NAME, null, null);
        // Deleting rows alone keeps the last AUTOINCREMENT value stored in SQLITE_SEQUENCE;
        // removing this table's entry there makes the next insert get ID 1 again, so IDs line up
        // with positions after a clear.
        database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + TABLE_NAME + "'");

        database.close();
    }
    /**
     * The ID column is not put into the values, so SQLite assigns the next autoincrement number
     * and the record's recordId is never read.
     */
    public void saveParameter(ParameterRecord record) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_1, record.getValue1());
        values.put(COLUMN_2, record.getValue2());
        values.put(COLUMN_3, record.getValue3());
        values.put(COLUMN_4, record.getValue4());
        values.put(COLUMN_5, record.getValue5());
        values.put(COLUMN_6, record.getValue6());
        values.put(COLUMN_7, record.getValue7());
        values.put(COLUMN_8, record.getValue8());
        values.put(COLUMN_9, record.getValue9());
        values.put(COLUMN_10, record.getValue10());
        values.put(COLUMN_11, record.getValue11());
        values.put(COLUMN_12, record.getIntValue1());
        values.put(COLUMN_13, record.getIntValue2());


        database.insert(TABLE_NAME, null, values);
        database.close();
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS lets this statement run on an existing database without error, and also
        // after the DROP in onUpgrade.
        String createQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_1 + " TEXT," + COLUMN_2 + " TEXT,"
                + COLUMN_3 + " TEXT," + COLUMN_4 + " TEXT," + COLUMN_5 + " TEXT," + COLUMN_6
                + " TEXT," + COLUMN_7 + " TEXT," + COLUMN_8 + " TEXT," + COLUMN_9 + " TEXT," + COLUMN_10
                + " TEXT," + COLUMN_11 + " TEXT," + COLUMN_12 + " INTEGER," + COLUMN_13
                + " INTEGER" + ")";
        database.execSQL(createQuery);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row, since the table is dropped before onCreate
        // rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
