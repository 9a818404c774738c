// Stand-in for the Google Maps Android API (BitmapDescriptor); it holds a resource id or a bitmap and draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The resource id given to fromResource, or 0. Not part of the real API. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap given to fromBitmap, or null. Not part of the real API. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
