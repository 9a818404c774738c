/*
 * Opens a tile file read-only once, reads its bounds into static corners, then answers each map
 * tile request with one query on zoom, column and flipped row. The static corners are shared by
 * all instances, and they keep their earlier values when a file has no bounds row.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

/**
 * Offline tile layer read from a .mbtiles file: an SQLite file with a metadata table of
 * name/value rows and a tiles table whose rows are counted from the south.
 */
public class MbtilesProvider implements TileProvider {
    /**
     * The corners of the file's "bounds" metadata, given as "west,south,east,north".
     */
    public static LatLng southWest, northEast;
    private final SQLiteDatabase database;

    public MbtilesProvider(String path) {
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery("SELECT value FROM metadata WHERE name = ?",
                new String[]{"bounds"});
        if (cursor.moveToFirst()) {
            // The value must split into four numbers, or parsing throws from the constructor;
            // "105,20,106,21" gives south-west (20, 105) and north-east (21, 106).
            String[] bounds = cursor.getString(0).split(",");
            southWest = new LatLng(Double.parseDouble(bounds[1]), Double.parseDouble(bounds[0]));
            northEast = new LatLng(Double.parseDouble(bounds[3]), Double.parseDouble(bounds[2]));
        }
        cursor.close();
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // The map counts rows from the north, the file from the south.
        int row = (1 << zoom) - 1 - y;
        Cursor cursor = database.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ?"
                        + " AND tile_column = ? AND tile_row = ?",
                new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf(row)});
        // A missing row answers NO_TILE, so the map draws nothing there; any stored blob is
        // treated as a 256-pixel square.
        Tile tile = cursor.moveToFirst() ? new Tile(256, 256, cursor.getBlob(0)) : NO_TILE;
        cursor.close();
        return tile;
    }
}
