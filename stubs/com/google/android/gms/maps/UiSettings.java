// Stand-in for the Google Maps Android API (UiSettings); it only keeps the settings.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Starts false here; the real map's zoom controls start enabled.
     */
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
