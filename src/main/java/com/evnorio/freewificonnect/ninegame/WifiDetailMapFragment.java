/*
 * Shows one Wi-Fi point as a marker and centres the camera on it at zoom 14. The map and the point
 * arrive separately. initMap fetches the map once and places the marker if a point is already set,
 * and setWifi stores the point and places the marker if the map already exists. Either order
 * therefore ends with a marker, as long as the point has both coordinates.
 */
package com.evnorio.freewificonnect.ninegame;

import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evnorio.freewificonnect.ninegame.model.WifiPoint;

public class WifiDetailMapFragment extends MapFragment {

    private WifiPoint wifi = null;
    private GoogleMap map = null;

    private GoogleMap.OnCameraChangeListener cameraListener = new GoogleMap.OnCameraChangeListener() {

        public void onCameraChange(CameraPosition position) {
        }
    };

    public void initMap() {
        // The guard means repeated calls leave the map, its listener and the location layer as
        // they were set the first time.
        if (map == null) {
            map = this.getMap();
            if (map == null) {
                // When getMap returns null, the fragment stays without a map. Later setWifi calls
                // then only store the point, and moveCameraToWifi does nothing.
                Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            } else {
                map.setMyLocationEnabled(true);
                updateMarker();
                map.setOnCameraChangeListener(cameraListener);
            }
        }
    }

    public void moveCameraToWifi() {
        if (wifi != null && map != null) {
            CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
            // The zoom is fixed at 14, and animateCamera moves there smoothly from the current
            // view.
            cameraBuilder.zoom(14);

            // The coordinates are unboxed here, so a point must have both set. The activity
            // ensures this through hasLocation before calling setWifi or moveCameraToWifi.
            cameraBuilder.target(new LatLng(wifi.getLatitude(), wifi.getLongitude()));
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
        }
    }

    /**
     * Adds Marker to Map associated with current {@link #wifi}
     */
    public void setWifi(WifiPoint wifi) {
        this.wifi = wifi;
        if (map != null)
            updateMarker();

    }

    private void updateMarker() {
        if (wifi != null) {
            moveCameraToWifi();
            MarkerOptions options = new MarkerOptions();
            // Changing marker icon
            options.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_wifi_map_pointer_new));
            // adding marker
            options.position(new LatLng(wifi.getLatitude(), wifi.getLongitude()));
            map.addMarker(options);
        }
    }

}
