/*
 * Drives the app's broadcast receivers under Robolectric by sending intents to the app's own
 * package, then idling the main looper so the receivers have finished before each assertion. One
 * test checks that a connected Wi-Fi broadcast posts status notification 1 only once the
 * status-icon preference is on. The others set a sleep window through default shared preferences
 * and BaseApplication, then check what boot and the SLEEP_OFF action do to Wi-Fi, the scheduled
 * alarms and the stored window times. Each test starts from TestSupport.resetApp, so singletons
 * from earlier tests do not carry over.
 */
package com.evnorio.freewificonnect.ninegame;

import static com.evnorio.freewificonnect.ninegame.TestSupport.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * One hour in milliseconds, used to place sleep windows relative to the current time.
     */
    private static final long HOUR = 3600000L;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Must run before the app is used, so prefs, the state receiver and the service instance
        // are rebuilt for this test.
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sends a connected Wi-Fi network-state broadcast to the app's own package and returns only
     * after the main looper has delivered it.
     */
    private void sendStateChange() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).setPackage(app.getPackageName())
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Broadcast delivery is queued on the main looper; without this idle the caller would
        // assert before onReceive ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWifiStateBroadcastShowsTheConnectionWhileTheStatusIconIsOn() {
        // The shadow Wi-Fi manager reports a completed association with SSID Cafe, and the
        // notification title is built from that SSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager()).setConnectionInfo(info);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        sendStateChange();
        // The status-icon preference is still off after the reset, so the same broadcast posts
        // nothing under id 1.
        assertNull(shadowOf(notifications).getNotification(1));

        AppPrefs.getInstance(app).setStatusIcon(true);
        sendStateChange();
        // With the preference on, the title joins the SSID and "Connected": Cafe gives "Cafe
        // Connected".
        assertEquals("Cafe Connected", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
    }

    /**
     * commit writes synchronously, so the receiver sees sleep mode enabled at once; the window's
     * start and end live in BaseApplication, not in these prefs.
     */
    private static void setSleep(long on, long off) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("sleep_mode_enabled", true).commit();
        BaseApplication.setSleepOnTime(on);
        BaseApplication.setSleepOffTime(off);
    }

    @Test
    public void bootStartsTheServiceAndTurnsWifiOffInsideTheSleepWindow() {
        long now = System.currentTimeMillis();
        // The window runs from an hour ago to an hour from now, so the boot happens inside it.
        setSleep(now - HOUR, now + HOUR);
        wifiManager().setWifiEnabled(true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // Boot must ask the host to start WifiConnectService; only the start request is checked,
        // not a running service.
        assertEquals(WifiConnectService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(wifiManager().isWifiEnabled());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly two alarms must be left scheduled; any change to how many alarms boot sets
        // breaks this.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void beforeTheWindowOnlyTheAlarmsAreSetAndAfterItBothTimesMoveADayOn() {
        long now = System.currentTimeMillis();
        // Here the window starts an hour from now, so SLEEP_OFF arrives before it: Wi-Fi stays on
        // and the on time is left as now plus 3600000.
        setSleep(now + HOUR, now + 2 * HOUR);
        wifiManager().setWifiEnabled(true);
        app.sendBroadcast(new Intent("intent.action.SLEEP_OFF").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifiManager().isWifiEnabled());
        assertEquals(now + HOUR, BaseApplication.getSleepOnTime());

        // Second case: a window from three hours ago to one hour ago, already over.
        Calendar on = Calendar.getInstance();
        on.add(Calendar.HOUR_OF_DAY, -3);
        Calendar off = Calendar.getInstance();
        off.add(Calendar.HOUR_OF_DAY, -1);
        setSleep(on.getTimeInMillis(), off.getTimeInMillis());
        app.sendBroadcast(new Intent("intent.action.SLEEP_OFF").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // After the window Wi-Fi stays on, and both times move one day later with their seconds
        // set to zero.
        assertTrue(wifiManager().isWifiEnabled());
        on.add(Calendar.DATE, 1);
        on.set(Calendar.SECOND, 0);
        off.add(Calendar.DATE, 1);
        off.set(Calendar.SECOND, 0);
        // Comparing whole seconds drops the millisecond field that Calendar keeps: for an on time
        // of 09:30:45.678, the expected value is 09:30:00.678 the next day, and the .678 is
        // ignored.
        assertEquals(on.getTimeInMillis() / 1000, BaseApplication.getSleepOnTime() / 1000);
        assertEquals(off.getTimeInMillis() / 1000, BaseApplication.getSleepOffTime() / 1000);
    }
}
