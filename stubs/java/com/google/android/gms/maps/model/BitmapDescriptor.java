/* Stand-in for Google Maps (a renderer, not rebuilt here): a marker's image. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
