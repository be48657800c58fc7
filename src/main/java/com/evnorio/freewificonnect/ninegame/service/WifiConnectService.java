/*
 * Runs as a started, unbound Android service that tracks the wifi radio and connection, builds the
 * lists of nearby networks and keeps them in DataCache for the screens. WifiStateReceiver forwards
 * system broadcasts to the WifiStateListener methods here. A scan result starts an AutoConnectTask
 * and a MergeWifiListTask unless one is still running, and both get this service as their
 * observer. The three prepared callbacks sort the lists, may store the scanned points with the
 * current location, take the connected network out and write the free, secured and shared keys.
 * State reaches other components as EventBus events, sticky where late subscribers need the latest
 * value. A location set through setLocation drives the server fetches in WifiSyncHelper.
 */
package com.evnorio.freewificonnect.ninegame.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.evnorio.freewificonnect.ninegame.BaseApplication;
import com.evnorio.freewificonnect.ninegame.MainActivity;
import com.evnorio.freewificonnect.ninegame.R;
import com.evnorio.freewificonnect.ninegame.event.Event;
import com.evnorio.freewificonnect.ninegame.event.WifiAction;
import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.model.task.AutoConnectTask;
import com.evnorio.freewificonnect.ninegame.model.task.MergeWifiListTask;
import com.evnorio.freewificonnect.ninegame.model.task.WifiLists;
import com.evnorio.freewificonnect.ninegame.util.Logger;
import com.evnorio.freewificonnect.ninegame.wifi.DataCache;
import com.evnorio.freewificonnect.ninegame.wifi.WifiListObserver;
import com.evnorio.freewificonnect.ninegame.wifi.WifiMarker;
import com.evnorio.freewificonnect.ninegame.wifi.WifiResources;
import com.evnorio.freewificonnect.ninegame.wifi.WifiStateListener;
import com.evnorio.freewificonnect.ninegame.wifi.WifiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiConnectService extends Service implements WifiListObserver, WifiStateListener {

    private static final String TAG = WifiConnectService.class.getSimpleName();

    /**
     * Only setLastLocation writes this, and it ignores null, so once set it keeps the last
     * non-null value.
     */
    private static volatile Location lastLocation = null;

    /**
     * onCreate replaces this with the service the system started. Until then getInstance returns
     * this object, whose wifiManager is null, so its getConnectedWifi returns null.
     */
    private static WifiConnectService instance = new WifiConnectService();

    /**
     * The posted handler runnable and the thread started in saveWifiLocations each take the value
     * it had when they were made, so a later null cannot reach them.
     */
    private static volatile Location currentLocation = null;
    private Address address = null;
    /**
     * Cache of the connected network. getConnectedWifi builds it from the scan results, and each
     * prepared callback replaces it with the matching scanned point.
     */
    private WifiPoint connectedWifi = null;

    private MergeWifiListTask mergeTask = null;
    private AutoConnectTask autoConnectTask = null;

    private WifiMarker downloadCallback = new WifiMarker() {
    };

    /**
     * Bound to the looper of the thread that constructs the service; refreshWifiData posts its
     * fetch check here.
     */
    private Handler handler = new Handler();
    /**
     * True from showing the availability notification until cancelWifiNotification. While true,
     * showWifiNotification does nothing, so repeated scans post the notification only once.
     */
    private boolean notificationShown = false;

    private WifiMarker scanCallback = new WifiMarker() {
    };

    private WifiManager wifiManager = null;

    /**
     * @return the instance
     */
    public static WifiConnectService getInstance() {
        return instance;
    }

    /**
     * @return the location
     */
    public Location getLocation() {
        return currentLocation;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(Location location) {

        currentLocation = location;
        // Every new location, including null, triggers refreshWifiData: a location may start a
        // fetch, while null clears the downloaded lists.
        refreshWifiData();
    }

    private void refreshWifiData() {

        final Location location = currentLocation;
        if (location != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // fetch again only after five days have passed
                    if (432000000L + BaseApplication.getLastUploadTime() < System.currentTimeMillis()) {
                        // WifiSyncHelper sets the upload time only when the server answers with
                        // success, so after a failure the next location or DOWNLOAD_WIFI action
                        // fetches again.
                        WifiSyncHelper.fetchWifiListAt(location, downloadCallback);
                    }

                }
            });
        } else {

            // Without a location the three downloaded keys are emptied, and a sticky
            // WIFI_DOWNLOADED tells subscribers to reread the cache. The scanned keys stay as they
            // are.
            DataCache.getInstance().put("free_downloaded_wifi", null);
            DataCache.getInstance().put("secured_downloaded_wifi", null);
            DataCache.getInstance().put("shared_downloaded_wifi", null);

            EventBus.getDefault().postSticky(new Event(Event.EventType.WIFI_DOWNLOADED));
        }
    }

    /**
     * @param location the lastLocation to set
     */
    public void setLastLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // Announces the radio state at start. These posts are not sticky, so only subscribers
        // already registered receive them.
        if (wifiManager.isWifiEnabled()) {
            EventBus.getDefault().post(new Event(Event.EventType.WIFI_ENABLED));
        } else {
            EventBus.getDefault().post(new Event(Event.EventType.WIFI_DISABLED));
        }

        // Of the six actions WifiStateReceiver handles, only these four are registered, so its
        // supplicant-state and link-configuration branches are not reached through this
        // registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction("android.net.wifi.CONFIGURED_NETWORKS_CHANGE");
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // getOrCreate returns the receiver made on its first call, now forwarding to this
        // service.
        registerReceiver(WifiStateReceiver.getOrCreate(this), intentFilter);
        // registerSticky subscribes onEventMainThread and also delivers a WifiAction that was
        // posted sticky before this point.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command republishes the connection state as a sticky event, so a screen that
        // subscribes later still gets the current value.
        WifiPoint connected = getConnectedWifi();
        if (connected == null) {
            EventBus.getDefault().postSticky(new Event(Event.EventType.WIFI_DISCONNECTED));
        } else {
            EventBus.getDefault().postSticky(new Event(Event.EventType.WIFI_CONNECTED, connected));
        }

        return super.onStartCommand(intent, flags, startId);

    }

    public WifiPoint getConnectedWifi() {
        // wifiManager is set in onCreate; before that the method returns null.
        if (wifiManager != null) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiConnected = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifiConnected.isConnected()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // A missing info object or either of these two name values gives null, even though
                // the wifi network reports connected.
                if (wifiInfo == null || wifiInfo.getSSID().equals("0x")
                        || wifiInfo.getSSID().equals("<unknown ssid>")) {
                    return null;
                }

                // Quotes around the name are stripped, so "\"Cafe\"" and an unquoted scan result
                // Cafe compare equal.
                String ssid = wifiInfo.getSSID().replace("\"", "");
                // The cached point is reused only when its getBssid value equals the stripped name
                // and its security is set; otherwise it is rebuilt from the scan results.
                if (connectedWifi != null && ssid.equals(connectedWifi.getBssid()) && connectedWifi.getSecurity() != null) {
                    return connectedWifi;
                }
                // The first scan result whose stripped SSID matches wins. If the connected network
                // is absent from the last scan, null is returned.
                List<ScanResult> list = wifiManager.getScanResults();
                for (ScanResult point : list) {

                    if (point.SSID != null && !point.SSID.isEmpty() && ssid.equals(point.SSID.replace("\"", ""))) {
                        connectedWifi = new WifiPoint();
                        connectedWifi.setBssid(point.SSID.replace("\"", ""));
                        connectedWifi.setSsid(point.BSSID);
                        connectedWifi.setSignalLevel(point.level);
                        connectedWifi.setAutoConnect(true);

                        String capability = point.capabilities;

                        Log.i("getConnectedWifi", "capability " + capability);
                        // securityOf classifies the capabilities string, and the enum name is
                        // stored as the security text. This also lets the cache check above pass
                        // on the next call.
                        connectedWifi.setSecurity(WifiResources.securityOf(capability).name());

                        Log.i("getConnectedWifi", "getSSID " + connectedWifi.getBssid());
                        Log.i("getConnectedWifi", "getCapability " + connectedWifi.getSecurity());
                        Log.i("getConnectedWifi", "getConnectionState " + connectedWifi.getState());

                        return connectedWifi;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same singleton that getOrCreate handed to registerReceiver in onCreate.
        unregisterReceiver(WifiStateReceiver.getInstance());
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onWifiDisabled() {
        Log.i(TAG, "onWifiDisabled ");

        // With the radio off, the scanned keys are emptied, and a sticky WIFI_DOWNLOADED makes
        // screens reread the cache before WIFI_DISABLED is posted.
        DataCache.getInstance().put("free_scanned_wifi", null);
        DataCache.getInstance().put("secured_scanned_wifi", null);
        DataCache.getInstance().put("shared_scanned_wifi", null);

        EventBus.getDefault().postSticky(new Event(Event.EventType.WIFI_DOWNLOADED));

        EventBus.getDefault().post(new Event(Event.EventType.WIFI_DISABLED));
    }

    @Override
    public void onWifiEnabled() {
        Log.i(TAG, "onWifiEnabled ");

        EventBus.getDefault().post(new Event(Event.EventType.WIFI_ENABLED));
    }

    @Override
    public void onLinkConfigurationChanged() {
        Log.i(TAG, "onLinkConfigurationChanged ");
    }

    @Override
    public void onScanResult() {
        Log.i(TAG, "onScanResult ");

        // Configured networks and scan results are read only while wifi is enabled; with it off,
        // the WifiLists carries at most the nearby stored points.
        WifiLists wifiList = new WifiLists();
        if (wifiManager.isWifiEnabled()) {
            wifiList.setConfigured(wifiManager.getConfiguredNetworks());
            wifiList.setScanResults(wifiManager.getScanResults());

            if (autoConnectTask != null) {
                Logger.log("onScanResult 1", autoConnectTask.getStatus() + "");
            }

            // Only one auto-connect task runs at a time. A scan that arrives while the previous
            // task is pending or running is dropped, not queued.
            if (autoConnectTask == null || autoConnectTask.getStatus() == AsyncTask.Status.FINISHED) {
                autoConnectTask = new AutoConnectTask(wifiList, this);

                autoConnectTask.execute();
            }
        }

        if (currentLocation != null) {
            // Nearby points are looked up in the stored points by the current latitude and
            // longitude; without a location none are added.
            wifiList.setWifiPoints(WifiPoint.findNearby(currentLocation.getLatitude(), currentLocation.getLongitude()));
        }

        if (mergeTask != null) {
            Logger.log("onScanResult 2", mergeTask.getStatus() + "");
        }
        // The merge follows the same single-task rule. The task receives this service, which
        // implements WifiListObserver.
        if (mergeTask == null || mergeTask.getStatus() == AsyncTask.Status.FINISHED) {
            mergeTask = new MergeWifiListTask(wifiList, this);
            mergeTask.execute();
        }

    }

    @Override
    public void onConfiguredNetworkChange() {
        Log.i(TAG, "onConfiguredNetworkChange ");

    }

    @Override
    public void onStateChanged(NetworkInfo.DetailedState detailedState) {
        Log.i(TAG, "onSupplicantStateChange " + detailedState.name());

        // Forwards the detailed state by its name; the event is not sticky.
        EventBus.getDefault().post(new Event(Event.EventType.WIFI_SUPPLICANT_STATE_CHANGE, detailedState.name()));
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "onDisconnected ");
        EventBus.getDefault().postSticky(new Event(Event.EventType.WIFI_DISCONNECTED));
    }

    @Override
    public void onConnected(String bssid) {
        // The argument is the bssid extra of a CONNECTED broadcast. It is only logged, and the
        // posted event carries no point.
        Log.i(TAG, "onConnected " + bssid);
        EventBus.getDefault().postSticky(new Event(Event.EventType.WIFI_CONNECTED));
    }

    public void onEventMainThread(WifiAction action) {
        Log.i(TAG, "onEventMainThread " + action.name());
        // DOWNLOAD_WIFI reruns the location fetch check. REFRESH reruns the scan pipeline on the
        // current results without waiting for a new broadcast. Any other action is only logged.
        if (action == WifiAction.DOWNLOAD_WIFI) {
            refreshWifiData();
        } else if (action == WifiAction.REFRESH) {
            onScanResult();
        }

    }

    @Override
    public void onFreeWifiPrepared(List<WifiPoint> scanned, List<WifiPoint> downloaded) {

        Log.i(TAG, "onFreeWifiPrepared Scanned: " + scanned.size());
        Log.i(TAG, "onFreeWifiPrepared Downloaded: " + downloaded.size());

        // Read before the fetches and the save, then compared below against a five-second gap.
        // saveWifiLocations updates it only after its thread has saved every point.
        long lastSaved = BaseApplication.getLastSaved();
        // Uploads and fetches the full list when 432000000 ms (five days) have passed since the
        // last successful upload, or when no upload to the current server has succeeded yet.
        if (432000000L + BaseApplication.getLastUploaded() < System.currentTimeMillis() ||
                !BaseApplication.isUploadedOnNewServer()) {
            WifiSyncHelper.fetchWifiList(scanCallback);
        }

        // Gives the location-based fetch a chance on each merge, under its own five-day check.
        refreshWifiData();

        // Sorts in place, by WifiPoint's natural order, the lists the task handed over.
        Collections.sort(scanned);
        Collections.sort(downloaded);

        // Saves at most once per 5000 ms, and only while the app is in the foreground; the secured
        // and shared callbacks use the same test.
        if (lastSaved + 5000L < System.currentTimeMillis()) {
            if (BaseApplication.isAppInForeground()) {
                saveWifiLocations(scanned);
            }
        }

        // The connected network is removed from the scanned list and kept in connectedWifi as the
        // scanned instance, so the cached list leaves it out. indexOf depends on WifiPoint's
        // equals.
        WifiPoint point = getConnectedWifi();
        if (point != null) {
            int index = scanned.indexOf(point);
            if (index > -1) {
                connectedWifi = scanned.get(index);
                scanned.remove(index);
            }
        }


        // No event is posted here. onSharedWifiPrepared posts WIFI_DOWNLOADED after all three sets
        // are stored.
        DataCache.getInstance().put("free_scanned_wifi", scanned);
        DataCache.getInstance().put("free_downloaded_wifi", downloaded);

    }

    /**
     * Same steps as onFreeWifiPrepared for the secured keys, without the fetches.
     */
    @Override
    public void onSecuredWifiPrepared(List<WifiPoint> scanned, List<WifiPoint> downloaded) {
        Log.i(TAG, "onFreeWifiPrepared Scanned: " + scanned.size());
        Log.i(TAG, "onFreeWifiPrepared Downloaded: " + downloaded.size());

        Collections.sort(scanned);
        Collections.sort(downloaded);

        if (5000L + BaseApplication.getLastSaved() < System.currentTimeMillis()) {
            if (BaseApplication.isAppInForeground()) {
                saveWifiLocations(scanned);
            }
        }

        WifiPoint point = getConnectedWifi();
        if (point != null) {
            int index = scanned.indexOf(point);
            if (index > -1) {
                connectedWifi = scanned.get(index);
                scanned.remove(index);
            }
        }

        DataCache.getInstance().put("secured_scanned_wifi", scanned);
        DataCache.getInstance().put("secured_downloaded_wifi", downloaded);

    }

    @Override
    public void onSharedWifiPrepared(List<WifiPoint> scanned, List<WifiPoint> downloaded) {
        Log.i(TAG, "onSharedWifiPrepared Scanned: " + scanned.size());
        Log.i(TAG, "onSharedWifiPrepared Downloaded: " + downloaded.size());

        Collections.sort(scanned);
        Collections.sort(downloaded);


        if (5000L + BaseApplication.getLastSaved() < System.currentTimeMillis()) {
            if (BaseApplication.isAppInForeground()) {
                saveWifiLocations(scanned);
            }
        }

        WifiPoint point = getConnectedWifi();
        if (point != null) {
            int index = scanned.indexOf(point);
            if (index > -1) {
                connectedWifi = scanned.get(index);
                scanned.remove(index);
            }
        }

        DataCache.getInstance().put("shared_scanned_wifi", scanned);
        DataCache.getInstance().put("shared_downloaded_wifi", downloaded);

        EventBus.getDefault().postSticky(new Event(Event.EventType.WIFI_DOWNLOADED));
    }

    @Override
    public void onBestOpenWifiFound(WifiPoint wifiPoint) {
        Log.i(TAG, "onSecuredWifiPrepared " + wifiPoint.getBssid());
        // Joins the open network only when the auto-connect setting is on; otherwise the finding
        // is only logged.
        if (BaseApplication.isWifiAutoConnect()) {
            WifiUtils.connectOpenNetwork(wifiManager, wifiPoint);
        }
    }

    @Override
    public void onWifiResult(int freeScannedWifiCount, int sharedScannedWifiCount) {

        Log.i(TAG, "onWifiResult freeScannedWifiCount: " + freeScannedWifiCount + "" +
                "===sharedScannedWifiCount" + sharedScannedWifiCount);

        // Shown only with no location known, no connected network and auto-connect on. Example:
        // free 2 and shared 0 shows it, while 0 and 0, or any connection, cancels it.
        if (currentLocation == null && getConnectedWifi() == null && BaseApplication.isWifiAutoConnect()) {

            if (freeScannedWifiCount + sharedScannedWifiCount > 0) {
                showWifiNotification(freeScannedWifiCount, sharedScannedWifiCount);
            } else {
                cancelWifiNotification();
            }
        } else {
            cancelWifiNotification();
        }

    }

    private void showWifiNotification(int freeScannedWifiCount, int sharedScannedWifiCount) {
        // show at most once, and not within three hours after the user swiped it away
        if (BaseApplication.shouldShowNotification() &&
                System.currentTimeMillis() >= BaseApplication.getLastNotificationSwiped() + 10800000L
                && !notificationShown) {
            // Tells MainActivity whether any free network was found; with free 0 and shared 3 the
            // extra is false.
            Intent intent = new Intent(this, MainActivity.class);
            if (freeScannedWifiCount > 0) {
                intent.putExtra("free_wifi", true);
            } else {
                intent.putExtra("free_wifi", false);
            }

            // Request code and notification id 0 keep this apart from the connection notification,
            // which uses 1. FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Swiping the notification away sends a broadcast to NotificationCancelledReceiver.
            PendingIntent pendingIntentNotification = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, NotificationCancelledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

            StringBuilder contentTextBuilder = new StringBuilder();
            // Both texts are appended with no separator, so with counts 2 and 1 the two strings
            // follow each other directly.
            if (freeScannedWifiCount > 0)
                contentTextBuilder.append(getString(R.string.free_wifi_available_text, freeScannedWifiCount));
            if (sharedScannedWifiCount > 0)
                contentTextBuilder.append(getString(R.string.shared_wifi_available_text, sharedScannedWifiCount));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.notification_content_title))
                    .setContentText(contentTextBuilder.toString())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(pendingIntentNotification)
                    .setOnlyAlertOnce(true)
                    .setSound(null)
                    .setAutoCancel(true);


            Notification notification;
            // build is used from Jelly Bean on, and getNotification on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }

            // Set after building, this replaces any defaults from the builder, leaving vibration
            // as the only default.
            notification.defaults = Notification.DEFAULT_VIBRATE;

            NotificationManagerCompat.from(this).notify(0, notification);
            notificationShown = true;
        }
    }

    /**
     * Resetting the flag lets the next qualifying result show the notification again.
     */
    private void cancelWifiNotification() {
        NotificationManagerCompat.from(this).cancel(0);
        notificationShown = false;
    }

    private void saveWifiLocations(List<WifiPoint> scanned) {
        final Location location = currentLocation;
        if (location != null) {

            // Copied because the callers go on to remove the connected point and hand the list to
            // the cache while this thread iterates.
            final List<WifiPoint> copy = new ArrayList<WifiPoint>(scanned);

            new Thread(new Runnable() {

                @Override
                public void run() {

                    for (WifiPoint wifiPoint : copy) {

                        // The location is the one known when saving was requested.
                        wifiPoint.setLatitude(location.getLatitude());
                        wifiPoint.setLongitude(location.getLongitude());
                        wifiPoint.save();
                    }
                    // The five-second save window starts when saving finishes, not when it was
                    // requested.
                    BaseApplication.updateLastSaved();
                }
            }).start();

        }

    }
}
