/*
 * Looks in the background for the strongest open network in a scan and reports it to
 * WifiListObserver.onBestOpenWifiFound. It skips the report when a configured network is current,
 * or is enabled and among the open scan results. doInBackground runs selectBestNetwork on the
 * WifiLists given at construction, and onPostExecute only logs. The observer is therefore called
 * on the worker thread, and the lists are read there after execute.
 */
package com.evnorio.freewificonnect.ninegame.model.task;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;

import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.model.security.SecurityType;
import com.evnorio.freewificonnect.ninegame.util.Logger;
import com.evnorio.freewificonnect.ninegame.wifi.WifiListObserver;
import com.evnorio.freewificonnect.ninegame.wifi.WifiResources;

import java.util.ArrayList;
import java.util.List;

public class AutoConnectTask extends AsyncTask<Void, Integer, Void> {
    private WifiListObserver callback;
    private WifiLists lists;

    public AutoConnectTask(WifiLists lists, WifiListObserver observer) {
        this.callback = observer;
        this.lists = lists;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return checkConnections(voids);
    }

    @Override
    protected void onPostExecute(Void output) {
        onFinished(output);
    }

    protected Void checkConnections(Void... voids) {
        selectBestNetwork();
        return null;
    }

    /**
     * Calls the base onPostExecute, then logs getStatus() under the same tag that
     * MergeWifiListTask uses.
     */
    protected void onFinished(Void output) {
        super.onPostExecute(output);
        Logger.log("ConstructInRangeWifiListTask", "" + getStatus());
    }

    private void selectBestNetwork() {
        List<ScanResult> scanResults = lists.getScanResults();
        List<WifiConfiguration> configuredNetworks = lists.getConfigured();
        if (scanResults != null) {
            WifiPoint best = null;
            //Unsecured Networks
            List<WifiPoint> unsecuredPoints = new ArrayList<>(scanResults.size());
            for (ScanResult result : scanResults) {
                if (result.SSID != null && !result.SSID.isEmpty()) {
                    SecurityType security = WifiResources.securityOf(result.capabilities);
                    if (security == SecurityType.SECURITY_NONE) {
                        WifiPoint temp = new WifiPoint();
                        // The unquoted scan SSID goes into bssid and the BSSID into ssid; equals
                        // compares bssid, so these points match by network name.
                        temp.setBssid(result.SSID.replace("\"", ""));
                        temp.setSsid(result.BSSID);
                        temp.setSignalLevel(result.level);
                        temp.setSecurity(security.name());
                        // New points have no state, so while best's level is non-zero,
                        // best.compareQuality(temp) is compareSignalLevel(temp, best), which is
                        // positive when temp is stronger. With best at -70 and temp at -50, temp
                        // becomes best; equal levels keep the earlier point.
                        if (best == null)
                            best = temp;
                        else if (best.compareQuality(temp) > 0)
                            best = temp;
                        unsecuredPoints.add(temp);
                        Logger.log("ssid", temp.getBssid());
                    }
                }
            }
            // With no configured networks the method ends before the callback, even if it found an
            // open point.
            if (configuredNetworks == null || configuredNetworks.isEmpty())
                return;
            // This check runs once, after the whole scan list, so onBestOpenWifiFound fires at most
            // once, with the strongest open point.
            boolean saved = false;
            for (WifiConfiguration c :
                    configuredNetworks) {
                if (c.SSID == null || c.SSID.replace("\"", "").isEmpty())
                    continue;
                WifiPoint p = new WifiPoint();
                // Built like the scan points, with quotes stripped, so contains can match a
                // configured network to an open one by name.
                p.setBssid(c.SSID.replace("\"", ""));
                p.setPriority(c.networkId);
                p.setSsid(c.BSSID);
                // The current network, or an enabled one among the open points, needs no switch
                if ((c.status == WifiConfiguration.Status.ENABLED
                        && unsecuredPoints.contains(p))
                        || (c.status == WifiConfiguration.Status.CURRENT)) {
                    saved = true;
                    break;
                }
            }
            if (!saved && best != null)
                callback.onBestOpenWifiFound(best);
        }
    }
}
