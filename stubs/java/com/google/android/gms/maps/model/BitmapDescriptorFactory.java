/* Stand-in for Google Maps (a renderer, not rebuilt here): makes a marker's image. */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
