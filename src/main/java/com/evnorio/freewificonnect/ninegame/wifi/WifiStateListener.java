/*
 * Callback contract for Wi-Fi events: radio on or off, connection state, connect and disconnect,
 * configuration or link changes, and scan results.
 */
package com.evnorio.freewificonnect.ninegame.wifi;

import android.net.NetworkInfo;

public interface WifiStateListener {

	public void onDisconnected();
	public void onWifiDisabled();
	public void onConfiguredNetworkChange();
	public void onStateChanged(NetworkInfo.DetailedState state);
	public void onConnected(String bssid);
	public void onWifiEnabled();
	public void onLinkConfigurationChanged();
	public void onScanResult();
	
}
