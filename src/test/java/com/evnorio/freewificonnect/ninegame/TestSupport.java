package com.evnorio.freewificonnect.ninegame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;
import com.evnorio.freewificonnect.ninegame.service.WifiStateReceiver;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;
import com.evnorio.freewificonnect.ninegame.wifi.DataCache;
import com.mivavik.referrersdk.ReferrerStore;

import java.lang.reflect.Field;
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
