/*
 * Runs the real app as a single Robolectric test. start seeds the server and the device state,
 * then walks from the splash into MainActivity and the service by replaying the intents they fire.
 * It advances the main looper in fixed steps and hands the screen to print. The server is stopped
 * in the finally block even when a step throws.
 */
package com.evnorio.freewificonnect.ninegame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnorio.freewificonnect.ninegame.model.ConnectParams;
import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/**
 * The app's start under Robolectric, its host here (mvn test skips it; run it with
 * -Dtest=AppLauncher). It starts the server stand-in, seeded with the hotspots of -Dpoints=FILE,
 * gives the device a location (-Dlat, -Dlng) and grants the location permission as a user would,
 * starts the launcher activity that the manifest names, lets the 5 s splash pass and prints what
 * MainActivity then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Without -DadSettings the server starts with the settings JSON below; a property value
        // replaces it whole.
        StandInServer server = StandInServer.start(System.getProperty("adSettings",
                "{\"ad_flag\":\"AM_FB\",\"apply_playstore\":\"1\",\"is_random\":\"1\",\"total_ad_count\":2,\"ad_disable\":\"0\"}"));
        try {
            if (System.getProperty("points") != null) {
                server.addPointsFromFile(System.getProperty("points"));
            }
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // A missing -Dlat or -Dlng falls back to 48.8584 and 2.2945; a value that is not a
            // number makes parseDouble throw before any activity is built.
            location.setLatitude(Double.parseDouble(System.getProperty("lat", "48.8584")));
            location.setLongitude(Double.parseDouble(System.getProperty("lng", "2.2945")));
            LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
            // Stored as the last known GPS fix, so it is already in place before any activity is
            // built.
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the launch intent, so the run follows whichever activity the
            // manifest marks as launcher; asSubclass fails at once if that class is not an
            // Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            // Up to 100 steps of 100 ms give the splash 10 s of looper time, twice its 5 s. The
            // loop leaves as soon as the splash is finishing, and each short real sleep lets
            // background threads run.
            for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The host creates the service that MainActivity starts.
            Robolectric.buildService(WifiConnectService.class, shadowOf(app).getNextStartedService())
                    .create().startCommand(0, 1);
            // The hotspot fetch, then the list's 10 s refresh.
            for (int i = 0; i < 40; i++) {
                // 40 steps of 500 ms move the looper on 20 s, enough for the fetch plus the first
                // 10 s refresh.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
            }
            print(main);
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the title, then every drawer item's SSID. After that it prints either the no-wifi
     * text alone or the list rows from TestSupport.rows.
     */
    private static void print(MainActivity main) {
        System.out.println("==== " + main.getSupportActionBar().getTitle());
        System.out.println("Drawer:");
        ListAdapter drawer = ((ListView) main.findViewById(R.id.list_drawer)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("  " + ((ConnectParams) drawer.getItem(i)).getSsid());
        }
        if (main.findViewById(R.id.ll_no_wifi_found).getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) main.findViewById(R.id.txt_no_found)).getText());
            return;
        }
        List<String> rows = TestSupport.rows(main);
        if (rows.isEmpty()) {
            System.out.println("(the list is empty)");
        }
        for (String row : rows) {
            // Group headers, which start with "[", print flush left; hotspot rows are indented two
            // spaces under them.
            System.out.println(row.startsWith("[") ? row : "  " + row);
        }
    }
}
