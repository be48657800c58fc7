package com.evnorio.freewificonnect.ninegame.wifi;

import android.net.NetworkInfo;

public interface WifiStateListener {

	public void onDisconnected();
	public void onConnecting();
	public void onConnected();
	public void onStateChanged(NetworkInfo.DetailedState state);
	public void onSsidChanged(String text);
	public void onError();
	public void onScanStarted();
	public void onScanFinished();
	
}
