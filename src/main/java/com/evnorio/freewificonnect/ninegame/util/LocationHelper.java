/*
 * Reports whether location is available and hands location fixes to the WifiConnectService
 * singleton: the current one through setLocation and a fallback through setLastLocation.
 */
package com.evnorio.freewificonnect.ninegame.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.evnorio.freewificonnect.ninegame.AdsApplication;
import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;

public class LocationHelper {

	public static boolean isLocationEnabled() {
		LocationManager lm = (LocationManager) AdsApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either the GPS or the network provider is on; false only when both are off.
		return (gpsEnabled || networkEnabled);
	}
	
	public static void pushLocation(Location location) {
		WifiConnectService.getInstance().setLocation(location);
	}
	public static void pushFallbackLocation(Location location) {
		WifiConnectService.getInstance().setLastLocation(location);
	}
}
