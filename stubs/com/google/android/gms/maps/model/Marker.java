// Stand-in for the Google Maps Android API (Marker); it draws nothing, it keeps its options and the map's list it belongs to.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void remove() {
        map.remove(this);
    }

    /** The options the marker was added with. Not part of the real API. */
    public MarkerOptions getOptions() {
        return options;
    }
}
