// Stand-in for the Google Maps Android API (TileProvider); the stand-in map asks no provider for tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned where there is no tile to draw. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
