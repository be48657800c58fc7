package com.evnorio.freewificonnect.ninegame.wifi;

import com.evnorio.freewificonnect.ninegame.model.WifiPoint;

import java.util.List;

/**
 * Receives the merged lists. Each list callback carries one group's scanned and downloaded points
 * together, so both stay in step.
 */
public interface WifiListObserver {

	void onBestOpenWifiFound(WifiPoint wifiPoint);
	void onWifiResult(int freeScannedWifiCount, int sharedScannedWifiCount);
	void onSecuredWifiPrepared(List<WifiPoint> scanned, List<WifiPoint> downloaded);
	void onFreeWifiPrepared(List<WifiPoint> scanned, List<WifiPoint> downloaded);
	void onSharedWifiPrepared(List<WifiPoint> scanned, List<WifiPoint> downloaded);
	
}
