// Stand-in for the Google Maps Android API (TileOverlay); it draws nothing, it keeps its tile provider and the map's list it belongs to.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final List<TileOverlay> map;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        tileProvider = options.getTileProvider();
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }

    /** The provider the overlay was added with. Not part of the real API. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
