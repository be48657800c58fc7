/*
 * Follows hotspots between the server, the local WifiPoint table and the list. A location fix
 * fetches nearby points into the groups, scanned points are saved with the location, and a refresh
 * uploads them once the upload interval has passed. A failed fetch leaves every timestamp and row
 * alone, and findNearby is checked on its own with hand-made points.
 */
package com.evnorio.freewificonnect.ninegame;

import static com.evnorio.freewificonnect.ninegame.TestSupport.location;
import static com.evnorio.freewificonnect.ninegame.TestSupport.rows;
import static com.evnorio.freewificonnect.ninegame.TestSupport.scan;
import static com.evnorio.freewificonnect.ninegame.TestSupport.waitFor;
import static com.evnorio.freewificonnect.ninegame.TestSupport.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.service.WifiSyncHelper;
import com.evnorio.freewificonnect.ninegame.wifi.WifiMarker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HotspotSyncTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @After
    public void tearDown() {
        // Only the first test starts a server, so in the others it stays null.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void nearbyHotspotsFillTheGroupsAndSavedPointsUpload() throws Exception {
        server = StandInServer.start("{}");
        server.addPointsFromFile("stubs/points.json");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = TestSupport.startMain().get();

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix triggers the fetch. The test waits for three stored points, then gives
        // the looper 10 s for the list refresh, which shows each point about 300 m away in its own
        // group.
        shadowOf(locationManager).simulateLocation(location(48.8584, 2.2945));
        waitFor(() -> WifiPoint.loadAll().size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        List<String> expected = Arrays.asList("[Open Wifi]", "Cafe ~300 mtr", "[Shared Wifi]", "Home ~300 mtr",
                "[Protected Wifi]", "Office ~300 mtr");
        waitFor(() -> rows(main).equals(expected));

        // Home is WPA2 and Library is open. Library is not among the three fetched points, so
        // finding it on the server later shows that the upload happened.
        shadowOf(wifiManager()).setScanResults(Arrays.asList(
                scan("Home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50),
                scan("Library", "02:00:00:00:00:04", "[ESS]", -60)));
        // Scanned points are saved with the location at most every 5 s.
        Thread.sleep(5000);
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> rows(main).contains("Home") && WifiPoint.fromSsid("02:00:00:00:00:04") != null);
        WifiDetailActivity detail = WifiDetailActivityTest.openRow(main, "Home");
        detail.findViewById(R.id.connect_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pw123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The saved points go up with the next upload, five days after the last one.
        BaseApplication.setLastUploaded(System.currentTimeMillis() - 432000001L);
        // 432,000,001 ms is 5 days (5 × 86,400,000 ms) plus 1 ms. That puts the last upload just
        // past the interval, so this refresh sends the saved points.
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> server.points().contains("Library"));
    }

    @Test
    public void findNearbyGivesTheStoredPointsWithinFiveKmWithTheirDistance() {
        // Trace: Near lies 0.0027° of latitude north, about 0.0027 × 111.2 km = 0.30 km away. Far
        // lies 0.055° north, about 6.1 km away, outside 5 km. Unplaced has no coordinates and is
        // dropped. The score holds the distance in km, checked to within 0.005.
        WifiPoint near = new WifiPoint("02:00:00:00:00:01");
        near.setBssid("Near");
        near.setLatitude(48.8611);
        near.setLongitude(2.2945);
        near.save();
        WifiPoint far = new WifiPoint("02:00:00:00:00:02");
        far.setBssid("Far");
        far.setLatitude(48.9134);
        far.setLongitude(2.2945);
        far.save();
        WifiPoint unplaced = new WifiPoint("02:00:00:00:00:03");
        unplaced.setBssid("Unplaced");
        unplaced.save();

        List<WifiPoint> nearby = WifiPoint.findNearby(48.8584, 2.2945);
        assertEquals(1, nearby.size());
        assertEquals("Near", nearby.get(0).getBssid());
        assertEquals(0.3, nearby.get(0).getScore(), 0.005);
    }

    @Test
    public void aFailedFetchChangesNothing() throws Exception {
        // No server runs here, so both requests fail. The half second of real time and the idle
        // let any callbacks land before the checks.
        new WifiPoint("02:00:00:00:00:01").save();
        WifiSyncHelper.fetchWifiListAt(location(48.8584, 2.2945), new WifiMarker() {
        });
        WifiSyncHelper.fetchWifiList(new WifiMarker() {
        });
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, BaseApplication.getLastUploadTime());
        assertEquals(0, BaseApplication.getLastUploaded());
        assertTrue(!BaseApplication.isUploadedOnNewServer());
        assertEquals(1, WifiPoint.loadAll().size());
    }
}
