package com.evnorio.freewificonnect.ninegame.service;

import android.location.Location;

import com.evnorio.freewificonnect.ninegame.wifi.WifiMarker;

/**
 * Static fetch entry points that WifiConnectService calls with a WifiMarker callback.
 */
public class WifiSyncHelper {
    public static void fetchWifiListAt(Location location, WifiMarker downloadCallback) {
    }

    public static void fetchWifiList(WifiMarker downloadCallback) {
    }

}
