/*
 * Splits scan results and a list of known WifiPoints on a background thread into free, secured and
 * shared groups, each split into a scanned list and a known-but-not-scanned list, and passes them
 * to WifiListObserver. Scan points are keyed by the network name held in bssid, so equality and
 * the HashSets treat same-named entries as one network. Shared points come from the known list
 * when it is non-empty, and from the device store otherwise. The observer is called on the worker
 * thread in this order: free, secured, shared, then the counts.
 */
package com.evnorio.freewificonnect.ninegame.model.task;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.util.Log;

import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.model.security.SecurityType;
import com.evnorio.freewificonnect.ninegame.util.Logger;
import com.evnorio.freewificonnect.ninegame.wifi.WifiListObserver;
import com.evnorio.freewificonnect.ninegame.wifi.WifiResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MergeWifiListTask extends AsyncTask<Void, Integer, Void> {
    private WifiListObserver callback;
    private WifiLists lists;

    public MergeWifiListTask(WifiLists lists, WifiListObserver observer) {
        this.callback = observer;
        this.lists = lists;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return buildLists(voids);
    }

    @Override
    protected void onPostExecute(Void output) {
        onFinished(output);
    }

    protected Void buildLists(Void... voids) {
        mergeScanResults();
        return null;
    }

    protected void onFinished(Void output) {
        super.onPostExecute(output);
        Logger.log("ConstructInRangeWifiListTask", "" + getStatus());
    }

    private void mergeScanResults() {
        List<ScanResult> scanResults = lists.getScanResults();
        List<WifiPoint> inRangeList = lists.getWifiPoints();
        // Null inputs count as empty, so every callback still fires, with empty lists.
        if (scanResults == null)
            scanResults = new ArrayList<>(0);
        if (inRangeList == null)
            inRangeList = new ArrayList<>(0);
        Set<WifiPoint> freeScanned = new HashSet<>();
        Set<WifiPoint> securedScanned = new HashSet<>();
        Set<WifiPoint> sharedScanned = new HashSet<>();
        Set<WifiPoint> freeDownloaded = new HashSet<>();
        Set<WifiPoint> securedDownloaded = new HashSet<>();
        Set<WifiPoint> sharedDownloaded = new HashSet<>();

        for (ScanResult result : scanResults) {
            if (result.SSID == null || result.SSID.isEmpty())
                continue;
            WifiPoint site = new WifiPoint();
            // The unquoted name goes into bssid, which equals and hashCode use, so scan entries
            // that share a name collapse into one; the HashSet keeps the first one added.
            site.setBssid(result.SSID.replace("\"", ""));
            site.setSsid(result.BSSID);
            site.setSignalLevel(result.level);
            // Scanned points are marked auto-connect, and known points that were not scanned are
            // set to false below.
            site.setAutoConnect(true);

            SecurityType security = WifiResources.securityOf(result.capabilities);
            site.setSecurity(security.name());
            if (security == SecurityType.SECURITY_NONE)
                freeScanned.add(site);
            else
                securedScanned.add(site);
            Log.i("constructWifiPoints", "ScanResults " + site.getBssid());
        }

        if (inRangeList.isEmpty()) {
            // Secured scan results with a known counterpart move out of the secured list
            for (WifiPoint point : securedScanned) {
                // Here point.getSsid() holds the scan BSSID. fromSsid reads the whole store file
                // once per secured result, and a match must also be equal by name and have
                // capabilities.
                WifiPoint site = WifiPoint.fromSsid(point.getSsid());
                if (site != null && site.equals(point) && site.getCapabilities() != null) {
                    sharedScanned.add(point);
                }
            }
        } else {
            for (WifiPoint point : inRangeList) {
                if (point.getSecurity() != null && point.getSecurity().equals(SecurityType.SECURITY_NONE.name())) {
                    Log.i("constructWifiPoints", "Downloaded Free List " + point.getBssid());
                    // An open known point that was scanned adds nothing, because its scan copy is
                    // already in freeScanned.
                    if (!freeScanned.contains(point)) {
                        point.setAutoConnect(false);
                        freeDownloaded.add(point);
                    }
                    continue;
                }
                // The known object, not the scan copy, joins sharedScanned, and the scan copy
                // leaves securedScanned at the removeAll below. A scanned secured point without
                // capabilities matches neither branch and stays only as its scan copy.
                if (securedScanned.contains(point) && point.getCapabilities() != null) {
                    Log.i("constructWifiPoints", "Scanned Secured List " + point.getBssid());
                    point.setAutoConnect(true);
                    sharedScanned.add(point);
                } else if (!securedScanned.contains(point)) {
                    Log.i("constructWifiPoints", "Downloaded List " + point.getBssid());
                    point.setAutoConnect(false);
                    if (point.getCapabilities() != null)
                        sharedDownloaded.add(point);
                    else
                        securedDownloaded.add(point);
                }
            }
        }
        // Scan results that went to the shared list leave the secured one, in either branch.
        securedScanned.removeAll(sharedScanned);
        // Each callback gets fresh ArrayLists. onWifiResult gets the scanned free and shared
        // counts, so 3 open scans and 1 shared point give (3, 1).
        callback.onFreeWifiPrepared(new ArrayList(freeScanned), new ArrayList(freeDownloaded));
        callback.onSecuredWifiPrepared(new ArrayList(securedScanned), new ArrayList(securedDownloaded));
        callback.onSharedWifiPrepared(new ArrayList(sharedScanned), new ArrayList(sharedDownloaded));
        callback.onWifiResult(freeScanned.size(), sharedScanned.size());
    }
}
