package com.evnorio.freewificonnect.ninegame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;
import com.evnorio.freewificonnect.ninegame.service.WifiStateReceiver;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;
import com.evnorio.freewificonnect.ninegame.wifi.DataCache;
import com.mivavik.referrersdk.ReferrerStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * Robolectric keeps the app's static fields from one test to the next: each test starts from a
 * new app with these singletons cleared.
 */
public final class TestSupport {

    public static void resetApp() throws Exception {
        setStatic(AppPrefs.class, "instance", null);
        setStatic(ReferrerStore.class, "instance", null);
        setStatic(WifiStateReceiver.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ActivityLifecycleTracker.class, "resumedCount", 0);
        ((Map<?, ?>) getStatic(DataCache.class, "store")).clear();
        setStatic(WifiConnectService.class, "currentLocation", null);
        setStatic(WifiConnectService.class, "instance", new WifiConnectService());
    }

    /**
     * Starts MainActivity as the launcher would, and the service it starts as the host would.
     */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        startRequestedService();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Creates and starts the service that the app last asked the host to start.
     */
    public static WifiConnectService startRequestedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(WifiConnectService.class, intent).create().startCommand(0, 1).get();
    }

    public static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, 2412);
    }

    public static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * What the list shows, row by row: "[group]" for a header, the name for a network, followed by
     * its distance where one shows. Each row is made and bound through the list's own adapter.
     */
    public static List<String> rows(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView header = (TextView) holder.itemView.findViewById(R.id.txt_header);
            TextView distance = (TextView) holder.itemView.findViewById(R.id.tv_distance);
            if (header.getVisibility() == View.VISIBLE) {
                rows.add("[" + header.getText() + "]");
            } else {
                rows.add(((TextView) holder.itemView.findViewById(R.id.tv_wifi_name)).getText()
                        + (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : ""));
            }
        }
        return rows;
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds of real time, so that
     * background work such as HTTP calls can end.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
