/*
 * Follows one scanned open network from the main list to its detail screen and checks what that
 * screen shows and what its buttons do. MainActivity and its service start through
 * TestSupport.startMain, a location is pushed through LocationHelper, and a scan broadcast fills
 * the list. The row is then tapped, and the detail activity is built from the intent the tap
 * records. The test checks the texts, the map marker at the pushed location, joining through
 * connect, and blocking then unblocking.
 */
package com.evnorio.freewificonnect.ninegame;

import static com.evnorio.freewificonnect.ninegame.TestSupport.rows;
import static com.evnorio.freewificonnect.ninegame.TestSupport.scan;
import static com.evnorio.freewificonnect.ninegame.TestSupport.waitFor;
import static com.evnorio.freewificonnect.ninegame.TestSupport.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.util.LocationHelper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    /**
     * Taps the list row that shows the name, as a user would, and returns the screen it opens.
     */
    static WifiDetailActivity openRow(MainActivity main, String name) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // A short idle lets the RecyclerView lay out its children; only rows that are laid out are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches only when its rl_item part is visible, so a row with that part hidden
            // is skipped even if its name view holds the text.
            if (((TextView) row.findViewById(R.id.tv_wifi_name)).getText().toString().equals(name)
                    && row.findViewById(R.id.rl_item).getVisibility() == View.VISIBLE) {
                row.performClick();
                // The tap only records the intent, so the detail activity is built from it by
                // hand.
                Intent intent = shadowOf(main).getNextStartedActivity();
                return Robolectric.buildActivity(WifiDetailActivity.class, intent).setup().get();
            }
        }
        // Throws instead of returning null, so a missing row fails the test at this point.
        throw new AssertionError("no row " + name);
    }

    private static String text(WifiDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void connectJoinsAnOpenNetworkBlockForgetsItAndTheMapMarksThePoint() throws Exception {
        WifiManager wifi = wifiManager();
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", "02:00:00:00:00:01", "[ESS]", -40)));
        MainActivity main = TestSupport.startMain().get();
        // The scanned point is recorded at this pushed location, so the detail screen later shows
        // lbl_right_here and puts its marker at these coordinates.
        LocationHelper.pushLocation(TestSupport.location(48.8584, 2.2945));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The list fills off the main thread, so the test polls until a Cafe row shows.
        waitFor(() -> rows(main).contains("Cafe"));

        WifiDetailActivity detail = openRow(main, "Cafe");
        assertEquals("Cafe", text(detail, R.id.wifi_name));
        assertEquals(detail.getString(R.string.lbl_right_here), text(detail, R.id.wifi_location_name));
        assertEquals(detail.getString(R.string.security_type_none), text(detail, R.id.wifi_capability_status));
        WifiDetailMapFragment map = (WifiDetailMapFragment) detail.getFragmentManager()
                .findFragmentById(R.id.map_detail_fragment);
        // The first marker on the detail map is the point itself.
        LatLng marker = map.getMap().getMarkers().get(0).getPosition();
        assertEquals(48.8584, marker.latitude, 1e-9);
        assertEquals(2.2945, marker.longitude, 1e-9);

        // Connect adds the network with its SSID in quotes and opens the system Wi-Fi settings.
        detail.findViewById(R.id.connect_btn).performClick();
        List<WifiConfiguration> configured = wifi.getConfiguredNetworks();
        assertEquals("\"Cafe\"", configured.get(0).SSID);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());

        Button block = (Button) detail.findViewById(R.id.block_btn);
        // Blocking removes the configured network, changes the label to unblock and marks the
        // stored point as saved.
        block.performClick();
        assertEquals(detail.getString(R.string.btn_title_unblock), block.getText().toString());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertTrue(WifiPoint.loadAll().get(0).getSaved());
        // A second tap switches the label back to block.
        block.performClick();
        assertEquals(detail.getString(R.string.btn_title_block), block.getText().toString());
    }
}
