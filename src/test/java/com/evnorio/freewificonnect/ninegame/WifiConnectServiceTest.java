/*
 * Exercises WifiConnectService end to end with the shadow WifiManager. setUp enables Wi-Fi, asks
 * for the service and builds it through TestSupport.startRequestedService, so the instance and its
 * receivers are live before each test. Tests feed scan results by broadcast and read the outcome
 * from the shadow manager's configured networks, the notification manager or stored WifiPoint
 * rows. The service works on background threads, so results are polled with waitFor.
 */
package com.evnorio.freewificonnect.ninegame;

import static com.evnorio.freewificonnect.ninegame.TestSupport.scan;
import static com.evnorio.freewificonnect.ninegame.TestSupport.waitFor;
import static com.evnorio.freewificonnect.ninegame.TestSupport.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectServiceTest {

    private Context app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        wifi = wifiManager();
        wifi.setWifiEnabled(true);
        // startService only records the request; startRequestedService then creates the service
        // and runs onStartCommand with that recorded intent.
        app.startService(new Intent(app, WifiConnectService.class));
        TestSupport.startRequestedService();
    }

    @Test
    public void theStrongestOpenNetworkIsJoinedWhenNoSavedOneIsInRange() throws Exception {
        // A saved network that is absent from the scan, so auto-connect still looks for an open
        // one.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        saved.status = WifiConfiguration.Status.ENABLED;
        wifi.addNetwork(saved);
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("Weak", "02:00:00:00:00:01", "[ESS]", -80),
                scan("Strong", "02:00:00:00:00:02", "[ESS]", -40),
                scan("Locked", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -30)));

        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Of the two open networks, -40 dBm beats -80; Locked is stronger at -30 but secured, so
        // it is not picked.
        waitFor(() -> joinedSsid().equals("\"Strong\""));
        // Sleeping, then checking again, ensures no later pass switches to another network.
        Thread.sleep(300);
        assertEquals("\"Strong\"", joinedSsid());
        // The secured network must not even be added to the configured networks.
        for (WifiConfiguration configured : wifi.getConfiguredNetworks()) {
            assertTrue(!configured.SSID.equals("\"Locked\""));
        }
    }

    @Test
    public void scannedPointsAreSavedWithTheLocationKnownWhenTheSaveWasAskedFor() throws Exception {
        Robolectric.setupActivity(AboutUsActivity.class);
        WifiConnectService service = WifiConnectService.getInstance();
        // The location known at the moment the save is asked for.
        service.setLocation(TestSupport.location(48.8584, 2.2945));
        WifiPoint cafe = new WifiPoint("02:00:00:00:00:01");
        cafe.setBssid("Cafe");
        WifiPoint home = new WifiPoint("02:00:00:00:00:02");
        home.setBssid("Home");

        // Holding the store keeps the save waiting at its first point while the location is lost.
        synchronized (WifiPoint.class) {
            service.onSecuredWifiPrepared(new ArrayList<>(Arrays.asList(cafe, home)), new ArrayList<>());
            Thread.sleep(300);
            // The location is cleared while the save is held on the lock; the stored points must
            // still carry latitude 48.8584 from before.
            service.setLocation(null);
        }
        // Both points appear once the synchronized block releases the lock.
        waitFor(() -> WifiPoint.loadAll().size() == 2);
        for (WifiPoint point : WifiPoint.loadAll()) {
            assertEquals(48.8584, point.getLatitude(), 1e-9);
        }
    }

    private String joinedSsid() {
        // Returns the quoted SSID of the network last enabled through the shadow manager, or an
        // empty string when none has been enabled.
        return shadowOf(wifi).getLastEnabledNetwork() == null ? ""
                : shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID;
    }

    @Test
    public void freeWifiIsNotifiedAndSwipingItRecordsTheTimeAndRestartsTheService() throws Exception {
        // A single open network in range.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", "02:00:00:00:00:01", "[ESS]", -40)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The free-Wi-Fi notification uses id 0, apart from the status notification's id 1.
        waitFor(() -> shadowOf(notifications).getNotification(0) != null);
        Notification notification = shadowOf(notifications).getNotification(0);
        // The text is free_wifi_available_text formatted with the number of open networks, here 1.
        assertEquals(app.getString(R.string.free_wifi_available_text, 1), shadowOf(notification).getContentText());

        // Sending the delete intent is what a swipe of the notification does.
        notification.deleteIntent.send();
        // The swipe records a time in BaseApplication and asks for WifiConnectService to be
        // started again.
        waitFor(() -> BaseApplication.getLastNotificationSwiped() > 0);
        assertEquals(WifiConnectService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
