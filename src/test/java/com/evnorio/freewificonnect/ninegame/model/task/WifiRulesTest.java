/*
 * Unit-level checks of the Wi-Fi rules: security parsing from capability strings, WifiPoint
 * ordering, how MergeWifiListTask splits scans and downloaded points into free, secured and shared
 * lists, when AutoConnectTask picks an open network, and how WifiStateReceiver maps intents to
 * listener calls. Observers and listeners are dynamic proxies that append each call as text to
 * calls, so a whole sequence of callbacks is checked with one list comparison. Points are built
 * from JSON with Gson, as the server sends them.
 */
package com.evnorio.freewificonnect.ninegame.model.task;

import static com.evnorio.freewificonnect.ninegame.TestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.evnorio.freewificonnect.ninegame.TestSupport;
import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.model.security.SecurityType;
import com.evnorio.freewificonnect.ninegame.service.WifiStateReceiver;
import com.evnorio.freewificonnect.ninegame.wifi.WifiListObserver;
import com.evnorio.freewificonnect.ninegame.wifi.WifiResources;
import com.evnorio.freewificonnect.ninegame.wifi.WifiStateListener;
import com.google.gson.Gson;
import com.mivavik.referrersdk.ReferrerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {

    /**
     * Every call made to it, as the method's name and its arguments, names standing for points.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a proxy for any interface; each call becomes its method name followed by bracketed
     * arguments, e.g. onWifiResult(1, 1) gives "onWifiResult[1, 1]". It always returns null, which
     * suits void methods; a method returning a primitive would throw a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> shown = new ArrayList<>();
            // args is null for a call with no arguments, which is recorded as e.g.
            // "onWifiDisabled[]".
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(arg instanceof WifiPoint ? ((WifiPoint) arg).getBssid() : arg instanceof List
                        ? names((List<WifiPoint>) arg) : arg);
            }
            // List.toString supplies the brackets and the comma-separated form.
            calls.add(method.getName() + shown);
            return null;
        });
    }

    private static List<String> names(List<WifiPoint> points) {
        List<String> names = new ArrayList<>();
        for (WifiPoint point : points) {
            names.add(point.getBssid());
        }
        // Sorting makes the recorded text independent of the order in which the task fills each
        // list.
        Collections.sort(names);
        return names;
    }

    /**
     * A point as the hotspot server sends it.
     */
    private static WifiPoint point(String json) {
        // Gson sets only the fields named in the JSON, and its fromJson reads leniently, which
        // accepts the unquoted keys and single quotes used below.
        return new Gson().fromJson(json, WifiPoint.class);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void securityOfTellsWepWpa2WpaEapAndOpenApart() {
        // WPA2-EAP counts as WPA2 rather than EAP, RSN-EAP with no WPA tag counts as EAP, and a
        // string with no security tag counts as none.
        assertEquals(SecurityType.SECURITY_WEP, WifiResources.securityOf("[WEP][ESS]"));
        assertEquals(SecurityType.SECURITY_WPA2, WifiResources.securityOf("[WPA2-EAP-CCMP][ESS]"));
        assertEquals(SecurityType.SECURITY_WPA, WifiResources.securityOf("[WPA-PSK-TKIP][ESS]"));
        assertEquals(SecurityType.SECURITY_EAP, WifiResources.securityOf("[RSN-EAP][ESS]"));
        assertEquals(SecurityType.SECURITY_NONE, WifiResources.securityOf("[ESS]"));
    }

    @Test
    public void sortingPutsTheConnectedPointFirstThenStrongerSignalThenNearer() {
        WifiPoint weak = point("{bssid: 'Weak', signalLevel: -80}");
        WifiPoint strong = point("{bssid: 'Strong', signalLevel: -40}");
        WifiPoint connected = point("{bssid: 'Connected', signalLevel: -90, state: 'CONNECTED'}");
        List<WifiPoint> points = new ArrayList<>(Arrays.asList(weak, strong, connected));
        // The connected point comes first despite -90, then -40 before -80.
        Collections.sort(points);
        assertEquals(Arrays.asList(connected, strong, weak), points);

        // With no signal levels set, the order falls back to distance: Near is 0.0027° of latitude
        // (about 0.3 km) from the search point, Far is 0.0225° (about 2.5 km).
        point("{bssid: 'Far', latitude: 48.8809, longitude: 2.2945}").save();
        point("{bssid: 'Near', latitude: 48.8611, longitude: 2.2945}").save();
        List<WifiPoint> nearby = WifiPoint.findNearby(48.8584, 2.2945);
        Collections.sort(nearby);
        assertEquals(Arrays.asList("Near", "Far"), Arrays.asList(nearby.get(0).getBssid(), nearby.get(1).getBssid()));
    }

    @Test
    public void theMergeSplitsScannedAndDownloadedPointsIntoTheirLists() {
        WifiLists lists = new WifiLists();
        // The scan with an empty SSID ends up in none of the lists.
        lists.setScanResults(Arrays.asList(scan("Cafe", "a", "[ESS]", -40),
                scan("Home", "b", "[WPA2-PSK-CCMP]", -50), scan("Work", "c", "[WPA2-PSK-CCMP]", -60),
                scan("", "d", "[ESS]", -30)));
        // A secured point with a capabilities value lands in shared, a secured one without it
        // stays secured, and SECURITY_NONE is free.
        lists.setWifiPoints(Arrays.asList(point("{bssid: 'Park', security: 'SECURITY_NONE'}"),
                point("{bssid: 'Home', security: 'SECURITY_WPA2', capabilities: 'pw'}"),
                point("{bssid: 'Office', security: 'SECURITY_WPA2'}"),
                point("{bssid: 'Lab', security: 'SECURITY_WPA2', capabilities: 'pw'}")));

        new MergeWifiListTask(lists, recorder(WifiListObserver.class)).buildLists();
        // Each list call passes the scanned list, then the downloaded one; the downloaded Home
        // matches the scanned Home, so it is not repeated in the downloaded shared list.
        // onWifiResult comes after the three lists.
        assertEquals(Arrays.asList("onFreeWifiPrepared[[Cafe], [Park]]", "onSecuredWifiPrepared[[Work], [Office]]",
                "onSharedWifiPrepared[[Home], [Lab]]", "onWifiResult[1, 1]"), calls);
    }

    @Test
    public void withNoDownloadedPointsAStoredPasswordMovesAScannedPointToShared() {
        // The stored point matches the scan below, so its stored capabilities apply to the scanned
        // network.
        point("{ssid: 'b', bssid: 'Home', security: 'SECURITY_WPA2', capabilities: 'pw'}").save();
        WifiLists lists = new WifiLists();
        lists.setScanResults(Arrays.asList(scan("Home", "b", "[WPA2-PSK-CCMP]", -50)));

        new MergeWifiListTask(lists, recorder(WifiListObserver.class)).buildLists();
        // With no downloaded points, Home leaves the secured list and goes into the scanned shared
        // list.
        assertEquals("onSecuredWifiPrepared[[], []]", calls.get(1));
        assertEquals("onSharedWifiPrepared[[Home], []]", calls.get(2));
    }

    /**
     * Wraps the name in double quotes, the form WifiConfiguration uses for SSIDs.
     */
    private static WifiConfiguration configured(String ssid, int status) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        configuration.status = status;
        return configuration;
    }

    @Test
    public void autoConnectLeavesThingsAloneWhenASavedNetworkIsInRangeOrConnected() {
        // A saved network is in the scan, so nothing is picked.
        WifiLists lists = new WifiLists();
        lists.setScanResults(Arrays.asList(scan("Cafe", "a", "[ESS]", -40)));
        lists.setConfigured(Arrays.asList(configured("Cafe", WifiConfiguration.Status.ENABLED)));
        new AutoConnectTask(lists, recorder(WifiListObserver.class)).checkConnections();
        assertTrue(calls.isEmpty());

        // A CURRENT configured network means one is already connected, so nothing is picked even
        // though Home is not in the scan.
        lists.setConfigured(Arrays.asList(configured("Home", WifiConfiguration.Status.CURRENT)));
        new AutoConnectTask(lists, recorder(WifiListObserver.class)).checkConnections();
        assertTrue(calls.isEmpty());

        // Home is only ENABLED and not scanned, so the open Cafe is offered.
        lists.setConfigured(Arrays.asList(configured("Home", WifiConfiguration.Status.ENABLED)));
        new AutoConnectTask(lists, recorder(WifiListObserver.class)).checkConnections();
        assertEquals(Arrays.asList("onBestOpenWifiFound[Cafe]"), calls);

        // The whole scan is weighed first: one pick, the strongest, and none when the saved
        // network comes later in the scan.
        calls.clear();
        // The configured list still holds the ENABLED Home from above, which is what stops the
        // pick in the second scan.
        lists.setScanResults(Arrays.asList(scan("Weak", "a", "[ESS]", -80), scan("Cafe", "b", "[ESS]", -40)));
        new AutoConnectTask(lists, recorder(WifiListObserver.class)).checkConnections();
        lists.setScanResults(Arrays.asList(scan("Cafe", "b", "[ESS]", -40), scan("Home", "c", "[ESS]", -80)));
        new AutoConnectTask(lists, recorder(WifiListObserver.class)).checkConnections();
        assertEquals(Arrays.asList("onBestOpenWifiFound[Cafe]"), calls);
    }

    @Test
    public void theStateReceiverRoutesEachActionToItsCallback() {
        // resetApp cleared the receiver singleton, so getOrCreate builds a new receiver bound to
        // this recorder.
        WifiStateReceiver receiver = WifiStateReceiver.getOrCreate(recorder(WifiStateListener.class));
        android.content.Context context = RuntimeEnvironment.getApplication();
        // DISABLING already counts as disabled.
        receiver.onReceive(context, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        receiver.onReceive(context, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Without the state extra this intent records nothing, so ten intents give eight calls.
        receiver.onReceive(context, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        receiver.onReceive(context, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        receiver.onReceive(context, new Intent("android.net.wifi.CONFIGURED_NETWORKS_CHANGE"));
        receiver.onReceive(context, new Intent("android.net.wifi.LINK_CONFIGURATION_CHANGED"));
        receiver.onReceive(context, new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED));
        // A connected network state passes the BSSID extra, b, to onConnected.
        receiver.onReceive(context, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_BSSID, "b")
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        receiver.onReceive(context, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        // An action the receiver does not handle records nothing.
        receiver.onReceive(context, new Intent("some.other.ACTION"));

        assertEquals(Arrays.asList("onWifiDisabled[]", "onWifiEnabled[]", "onScanResult[]", "onConfiguredNetworkChange[]",
                "onLinkConfigurationChanged[]", "onStateChanged[DISCONNECTED]", "onConnected[b]", "onDisconnected[]"), calls);
    }

    @Test
    public void aNewReferrerStoreHasNothingToSubmit() {
        // resetApp cleared the store singleton, so getInstance builds a fresh store with an empty
        // id, nothing submitted and no call in progress.
        ReferrerStore store = ReferrerStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", store.getReferrerId());
        assertTrue(!store.isReferrerSubmitted() && !store.isApiCalling());
    }
}
