/*
 * Sets up SettingsActivity and flips its switches as a user would, checking that each switch
 * updates AppPrefs and that the status-icon switch posts or cancels notification id 1.
 */
package com.evnorio.freewificonnect.ninegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;

import com.evnorio.freewificonnect.ninegame.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void theStatusIconSwitchPostsAndCancelsTheNotificationAndRemindExitIsStored() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        AppPrefs prefs = AppPrefs.getInstance(settings);

        ((SwitchCompat) settings.findViewById(R.id.chk_status_notification)).setChecked(true);
        assertTrue(prefs.isStatusIcon());
        // There is no Wi-Fi connection in the test, so the posted title is the wifi_not_found
        // string.
        assertEquals(settings.getString(R.string.wifi_not_found),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());

        ((SwitchCompat) settings.findViewById(R.id.chk_status_notification)).setChecked(false);
        assertFalse(prefs.isStatusIcon());
        // Turning the switch off cancels the notification, so id 1 no longer resolves.
        assertNull(shadowOf(notifications).getNotification(1));

        ((SwitchCompat) settings.findViewById(R.id.chk_remind_exit)).setChecked(true);
        // The remind-exit switch is stored as the app-quit preference.
        assertTrue(prefs.isAppQuit());
    }
}
