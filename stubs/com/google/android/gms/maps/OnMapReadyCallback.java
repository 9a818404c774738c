// Stand-in for the Google Maps Android API (OnMapReadyCallback); no map is drawn or fetched.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
