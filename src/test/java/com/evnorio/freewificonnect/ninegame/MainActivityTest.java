/*
 * Drives MainActivity and LoginActivity through their visible states. It covers the grouped list
 * built from scans and its refreshes, the texts shown when Wi-Fi or location is off, the location
 * listener's lifetime and the toolbar switch. It also covers the drawer entries and what each
 * opens, logout, the order of back presses, and sign-in. Each test starts with Wi-Fi on and both
 * location providers on, so a test changes only the condition it checks.
 */
package com.evnorio.freewificonnect.ninegame;

import static com.evnorio.freewificonnect.ninegame.TestSupport.rows;
import static com.evnorio.freewificonnect.ninegame.TestSupport.scan;
import static com.evnorio.freewificonnect.ninegame.TestSupport.waitFor;
import static com.evnorio.freewificonnect.ninegame.TestSupport.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnorio.freewificonnect.ninegame.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        wifi = wifiManager();
        wifi.setWifiEnabled(true);
        setLocationEnabled(true);
    }

    /**
     * GPS and network providers are switched together, so no provider is left on when a test wants
     * location off.
     */
    private static void setLocationEnabled(boolean enabled) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    private static String text(MainActivity main, int id) {
        // Reads a TextView's text by id; used for the no-wifi message and the profile fields.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void scanResultsFillTheGroupsOfTheList() throws Exception {
        // Results are set before the screen starts, and the scan broadcast delivers them. The open
        // Cafe falls under [Open Wifi] and the WPA2 Home under [Protected Wifi]. A group with no
        // hotspot, here [Shared Wifi], gets no header.
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("Cafe", "02:00:00:00:00:01", "[ESS]", -40),
                scan("Home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50)));
        MainActivity main = TestSupport.startMain().get();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(() -> !rows(main).isEmpty());
        assertEquals(Arrays.asList("[Open Wifi]", "Cafe", "[Protected Wifi]", "Home"), rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_wifi_found).getVisibility());
    }

    @Test
    public void wifiOffShowsItsText() {
        // Wi-Fi is turned off before the screen starts, so the first state already shows the
        // disabled text and hides the list.
        wifi.setWifiEnabled(false);
        MainActivity main = TestSupport.startMain().get();
        assertEquals(main.getString(R.string.txt_disabled_wifi), text(main, R.id.txt_no_found));
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void locationOffShowsItsTextAndOpensTheLocationSettings() {
        setLocationEnabled(false);
        MainActivity main = TestSupport.startMain().get();
        assertEquals(main.getString(R.string.no_wifi_found_text), text(main, R.id.txt_no_found));
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view).getVisibility());
        // In this state the button is shown, and its click opens the system location settings.
        assertEquals(View.VISIBLE, main.findViewById(R.id.turn_on_location_btn).getVisibility());

        main.findViewById(R.id.turn_on_location_btn).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void theRefreshButtonAndTheTenSecondLoopRebuildTheList() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", "02:00:00:00:00:01", "[ESS]", -40)));

        main.findViewById(R.id.fab).performClick();
        // The refresh button first shows the syncing toast, then the list rebuilds from the
        // current scan results.
        assertEquals(main.getString(R.string.syncing_nearby_wifi_text), ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows(main).contains("Cafe"));

        shadowOf(wifi).setScanResults(Arrays.asList(scan("Library", "02:00:00:00:00:04", "[ESS]", -40)));
        // Ten seconds of looper time fire the periodic refresh without a click. The list is
        // rebuilt rather than added to, so Cafe disappears once it leaves the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> rows(main).contains("Library"));
        assertFalse(rows(main).contains("Cafe"));

        shadowOf(wifi).setScanResults(new ArrayList<>());
        main.findViewById(R.id.fab).performClick();
        // With no results no row is left, headers included.
        waitFor(() -> rows(main).isEmpty());
    }

    @Test
    public void approximateLocationAloneIsEnoughAndItsUpdatesEndWithTheScreen() {
        // The screen is built without startMain and with only coarse location granted. The result
        // for request code 10 reports fine denied and coarse granted. The screen must stay open
        // and register itself for location updates, and destroying it must remove that
        // registration.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED});
        assertFalse(main.isFinishing());
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(main));

        controller.pause().stop().destroy();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(main));
    }

    @Test
    public void theToolbarSwitchTurnsWifiOffAndOn() {
        MainActivity main = TestSupport.startMain().get();
        // The switch is the action view of the toolbar's menu item. Its checked state follows
        // Wi-Fi at start, and toggling it turns Wi-Fi off and on.
        SwitchCompat wifiSwitch = (SwitchCompat) main.toolbar.getMenu().findItem(R.id.switch_wifi).getActionView();
        assertTrue(wifiSwitch.isChecked());

        wifiSwitch.setChecked(false);
        assertFalse(wifi.isWifiEnabled());
        wifiSwitch.setChecked(true);
        assertTrue(wifi.isWifiEnabled());
    }

    private static List<String> drawerEntries(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.list_drawer);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each entry's label is read from a row view built by the adapter's getView.
            View row = drawer.getAdapter().getView(i, null, drawer);
            entries.add(((TextView) row.findViewById(R.id.drawer_itemName)).getText().toString());
        }
        return entries;
    }

    private static void tapDrawerEntry(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.list_drawer);
        // The click goes to the row's itemLayout, which carries the entry's listener, and idle
        // then runs whatever the click posted to the main looper.
        drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.itemLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerEntriesOpenWhatTheyName() {
        MainActivity main = TestSupport.startMain().get();
        // Five entries when signed out; a sixth, Logout, appears with a stored login, as the later
        // tests show.
        assertEquals(Arrays.asList("Home", "Settings", "Rate App", "Share this App", "About Us"), drawerEntries(main));

        tapDrawerEntry(main, 1);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The drawer passes its label as the title extra, which AboutUsActivity uses as its
        // toolbar title, as checked at the end for About Us.
        assertEquals("Settings", settings.getStringExtra("title"));

        tapDrawerEntry(main, 2);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens this package's store page through a market URI.
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());

        tapDrawerEntry(main, 3);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share goes through a chooser whose wrapped intent carries text with this package's id.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + main.getPackageName()));

        tapDrawerEntry(main, 4);
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("About Us", aboutUs.getSupportActionBar().getTitle());
    }

    @Test
    public void logoutAsksThenClearsTheProfileAndDropsTheEntry() {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // The profile is stored before the screen starts, so Logout is already the sixth entry, at
        // index 5.
        prefs.setName("Ann");
        prefs.setEmail("ann@example.com");
        prefs.setLoggedIn(true);
        MainActivity main = TestSupport.startMain().get();
        assertEquals("Logout", drawerEntries(main).get(5));

        tapDrawerEntry(main, 5);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Logout first asks. The positive button clears the profile: the name then reads back as
        // an empty string, the drawer has five entries again and the sign-in link returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.isLoggedIn());
        assertEquals("", prefs.getName());
        assertEquals(5, drawerEntries(main).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_sign_in).getVisibility());
    }

    @Test
    public void backClosesAnOpenDrawerThenQuitsAskingWhenRemindExitIsOn() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAppQuit(true);
        MainActivity main = TestSupport.startMain().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // The first back press closes the drawer and does not quit.
        main.onBackPressed();
        // The drawer slides shut as it is drawn: the host draws nothing, so the test moves it on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // With remind-exit on, the second back press only opens a dialog; the screen finishes once
        // the dialog's positive button is clicked.
        assertFalse(main.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void signingInShowsTheProfileAndAddsLogout() {
        ActivityController<MainActivity> controller = TestSupport.startMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.txt_sign_in).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // The main screen is paused while the login screen runs and resumed after it finishes, the
        // order a device gives; the profile checks come after the resume.
        controller.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Ann");
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.com");
        login.findViewById(R.id.btn_sign_in).performClick();
        // A filled form finishes the login screen at once.
        assertTrue(login.isFinishing());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", text(main, R.id.username));
        assertEquals("ann@example.com", text(main, R.id.email));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_user_detail).getVisibility());
        assertEquals("Logout", drawerEntries(main).get(5));
    }

    @Test
    public void signingInWithAnEmptyFieldStoresNothing() {
        // Only the name is filled, so the empty email alone blocks the sign-in: the toast shows,
        // the screen stays open and no profile is stored.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_name)).setText("Ann");
        login.findViewById(R.id.btn_sign_in).performClick();

        assertEquals(login.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        AppPrefs prefs = AppPrefs.getInstance(login);
        assertFalse(prefs.isLoggedIn());
        assertEquals("", prefs.getName());
    }
}
