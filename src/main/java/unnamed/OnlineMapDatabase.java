/*
 * Keeps a list of online map layers in its own SQLite file, one row per layer with an
 * autoincrement ID, a name, an access token and a map ID. Rows go in through insertMap. They come
 * back as OnlineMapInfo objects, either all at once from getAllMaps or one at a time by 1-based
 * position from getMapAt. deleteMap and deleteAllMaps remove rows and then close the database, and
 * the helper reopens it on the next call.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class OnlineMapDatabase extends SQLiteOpenHelper {
	public static String DB_NAME = "MyDB_maplayer_online.db";
	public static int DB_VERSION = 1;
	public static String TABLE_NAME = "Maplayer_online_info";
	public static String COL_ID = "ID";
	public static String COL_MAP_NAME = "Name_Map";
	public static String COL_ACCESS_TOKEN = "Access_token";
	public static String COL_MAP_ID = "IDMap";

	public OnlineMapDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public ArrayList<OnlineMapInfo> getAllMaps() {
		ArrayList<OnlineMapInfo> listMapInfo = new ArrayList<OnlineMapInfo>();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				OnlineMapInfo mapInfo = new OnlineMapInfo();
				// Column indexes follow the order in onCreate: 0 is ID, 1 is name, 2 is token and
				// 3 is map ID. The ID is read as text and parsed back to an int.
				mapInfo.setId(Integer.parseInt(cursor.getString(0)));
				mapInfo.setMapName(cursor.getString(1));
				mapInfo.setAccessToken(cursor.getString(2));
				mapInfo.setMapId(cursor.getString(3));
				listMapInfo.add(mapInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listMapInfo;
	}

	public ArrayList<OnlineMapInfo> getMapAt(int position) {
		ArrayList<OnlineMapInfo> listMapInfo = new ArrayList<OnlineMapInfo>();
		// Position is 1-based, so position 1 gives OFFSET 0 and the first row, and position 4
		// gives OFFSET 3. A position past the last row returns an empty list; otherwise the list
		// holds one entry.
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " LIMIT 1 OFFSET " + (position - 1);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				OnlineMapInfo mapInfo = new OnlineMapInfo();
				mapInfo.setId(Integer.parseInt(cursor.getString(0)));
				mapInfo.setMapName(cursor.getString(1));
				mapInfo.setAccessToken(cursor.getString(2));
				mapInfo.setMapId(cursor.getString(3));
				listMapInfo.add(mapInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listMapInfo;
	}
	
	// add new map
	public void insertMap(OnlineMapInfo mapInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The null in the first slot lets AUTOINCREMENT pick the ID, and the three placeholders
		// must follow the column order name, token, map ID.
		String InsertQuery = "INSERT INTO " + TABLE_NAME + " VALUES(null,?,?,?)";

		SQLiteStatement InsertStatement = db.compileStatement(InsertQuery);
		InsertStatement.clearBindings();
		InsertStatement.bindString(1, mapInfo.getMapName());
		InsertStatement.bindString(2, mapInfo.getAccessToken());
		InsertStatement.bindString(3, mapInfo.getMapId());
		InsertStatement.executeInsert();
		InsertStatement.close();
	}

	// delete all maps
	public void deleteAllMaps() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		// Clearing the table's SQLITE_SEQUENCE row makes the next insert start again at ID 1.
		db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + TABLE_NAME + "'");
		db.close();
	}

	// delete map
	public void deleteMap(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] agr = { String.valueOf(id) };
		db.delete(TABLE_NAME, COL_ID + " = ? ", agr);
		db.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_MAP_NAME
				+ " TEXT," + COL_ACCESS_TOKEN + " TEXT," + COL_MAP_ID + " TEXT)";

		db.execSQL(CREATE_MAP_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Any version change drops the table, so every saved layer is lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
