/*
 * Holds the three inputs that the Wi-Fi tasks read: scan results, a WifiPoint list and the
 * device's configured networks. AutoConnectTask reads the scan results and configured networks,
 * and MergeWifiListTask reads the scan results and WifiPoints. Either task treats a null list as
 * empty or as a reason to stop.
 */
package com.evnorio.freewificonnect.ninegame.model.task;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.evnorio.freewificonnect.ninegame.model.WifiPoint;

import java.util.List;

public class WifiLists {
    List<ScanResult> scanResults;
    List<WifiPoint> wifiPoints;
    List<WifiConfiguration> configured;

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    public void setScanResults(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    public List<WifiPoint> getWifiPoints() {
        return wifiPoints;
    }

    public void setWifiPoints(List<WifiPoint> wifiPoints) {
        this.wifiPoints = wifiPoints;
    }

    public List<WifiConfiguration> getConfigured() {
        return configured;
    }

    public void setConfigured(List<WifiConfiguration> configured) {
        this.configured = configured;
    }
}
