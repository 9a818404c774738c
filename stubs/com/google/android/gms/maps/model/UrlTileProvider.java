// Stand-in for the Google Maps Android API (UrlTileProvider); nothing is fetched over the network.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    // The URL is built, but nothing is fetched: NO_TILE where there is no URL, otherwise null (no tile at this time).
    @Override
    public final Tile getTile(int x, int y, int zoom) {
        // The real provider downloads the URL and returns its bytes as a width-by-height tile.
        return getTileUrl(x, y, zoom) == null ? NO_TILE : null;
    }
}
