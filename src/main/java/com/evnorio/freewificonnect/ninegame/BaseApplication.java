package com.evnorio.freewificonnect.ninegame;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivavik.referrersdk.DeviceIdentifier;
import com.mivavik.referrersdk.ReferrerStore;

/**
 * The application object. Besides the ad count shared by AdActivity, it keeps the service's
 * timestamps and flags in the default SharedPreferences, as AppPrefs does.
 */
public class BaseApplication extends AdsApplication {

    private static BaseApplication instance;

    /**
     * Screen changes counted against the ad count since MainActivity was created.
     */
    public int activityCount = 0;
    public static boolean appForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // Sends an install referrer that an earlier start stored but could not send. No request
        // outlives its process, so a pending flag left by one that died is cleared first.
        ReferrerStore.getInstance(this).setApiCalling(false);
        new DeviceIdentifier(this).submitReferrer();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static long getSleepOnTime() {
        return prefs().getLong("sleep_on_time", 0);
    }

    public static void setSleepOnTime(long time) {
        prefs().edit().putLong("sleep_on_time", time).commit();
    }

    public static long getSleepOffTime() {
        return prefs().getLong("sleep_off_time", 0);
    }

    public static void setSleepOffTime(long time) {
        prefs().edit().putLong("sleep_off_time", time).commit();
    }

    public static boolean isSleepModeEnabled() {
        return prefs().getBoolean("sleep_mode_enabled", false);
    }

    public static void setSleepModeActivated(boolean activated) {
        prefs().edit().putBoolean("sleep_mode_activated", activated).commit();
    }

    /**
     * When the nearby hotspots were last fetched.
     */
    public static long getLastUploadTime() {
        return prefs().getLong("last_upload_time", 0);
    }

    public static void setLastUploadTime(long time) {
        prefs().edit().putLong("last_upload_time", time).commit();
    }

    /**
     * When the saved hotspots were last uploaded.
     */
    public static long getLastUploaded() {
        return prefs().getLong("last_uploaded", 0);
    }

    public static void setLastUploaded(long time) {
        prefs().edit().putLong("last_uploaded", time).commit();
    }

    public static boolean isUploadedOnNewServer() {
        return prefs().getBoolean("uploaded_on_new_server", false);
    }

    public static void setUploadedOnNewServer(boolean uploaded) {
        prefs().edit().putBoolean("uploaded_on_new_server", uploaded).commit();
    }

    public static long getLastSaved() {
        return prefs().getLong("last_saved", 0);
    }

    public static void updateLastSaved() {
        prefs().edit().putLong("last_saved", System.currentTimeMillis()).commit();
    }

    public static boolean isAppInForeground() {
        return ActivityLifecycleTracker.isAppInForeground();
    }

    public static boolean isWifiAutoConnect() {
        return prefs().getBoolean("wifi_auto_connect", true);
    }

    public static boolean shouldShowNotification() {
        return prefs().getBoolean("show_notification", true);
    }

    public static long getLastNotificationSwiped() {
        return prefs().getLong("last_notification_swiped", 0);
    }

    public static void updateLastNotificationSwiped() {
        prefs().edit().putLong("last_notification_swiped", System.currentTimeMillis()).commit();
    }
}
