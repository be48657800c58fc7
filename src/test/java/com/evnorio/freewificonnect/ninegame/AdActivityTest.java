package com.evnorio.freewificonnect.ninegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.b.ads.AdManager;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;
import com.evnorio.freewificonnect.ninegame.util.LaunchHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    private Context app;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
        prefs.setAdDisable("0");
    }

    private void installedBy(String installer) {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
    }

    @Test
    public void theNetworkFollowsTheSettingsTheInstallSourceAndTheRotation() {
        prefs.setOneAd(true);
        prefs.setRandom("FB");
        installedBy("com.android.vending");
        assertEquals(AdManager.AdNetwork.FB, Robolectric.setupActivity(SettingsActivity.class).adType);

        prefs.setApplyPlaystore("0");
        assertEquals(AdManager.AdNetwork.ADMOB, Robolectric.setupActivity(SettingsActivity.class).adType);

        prefs.setApplyPlaystore("1");
        prefs.setAdFlag("AM_FB");
        prefs.setRandom("FB");
        assertEquals(AdManager.AdNetwork.ADMOB, Robolectric.setupActivity(SplashActivity.class).adType);

        installedBy("com.example.sideload");
        assertEquals(AdManager.AdNetwork.NONE, Robolectric.setupActivity(SettingsActivity.class).adType);
        prefs.setAdDisable("1");
        installedBy("com.android.vending");
        assertEquals(AdManager.AdNetwork.NONE, Robolectric.setupActivity(SettingsActivity.class).adType);
    }

    @Test
    public void aFirstRunWithoutTheOneAdSettingLetsTheInstallSourceDecide() {
        prefs.setRandom("FB");
        installedBy("com.android.vending");
        assertEquals(AdManager.AdNetwork.ADMOB, Robolectric.setupActivity(SettingsActivity.class).adType);
    }

    @Test
    public void startWithAdCountsScreensUpToTheAdCountAndAlwaysNavigates() {
        prefs.setAdCount(2);
        SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);
        for (int i = 0; i < 3; i++) {
            screen.startWithAd(screen, new Intent(screen, AboutUsActivity.class), false);
            assertEquals(AboutUsActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(2, BaseApplication.getInstance().activityCount);

        prefs.setAdDisable("1");
        screen.startWithAd(screen, new Intent(screen, AboutUsActivity.class), true);
        assertEquals(2, BaseApplication.getInstance().activityCount);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nextRotatingIdNeverRepeatsTheLastEntryAndStoresOnlyWhenProceeding() {
        prefs.setAdFlag("AM_FB_UC");
        prefs.setRandom("FB");
        for (int i = 0; i < 20; i++) {
            assertNotEquals("FB", LaunchHelper.nextRotatingId(app, false));
        }
        assertEquals("FB", prefs.getRandom());
        prefs.setOneAd(true);
        String next = LaunchHelper.nextRotatingId(app, true);
        assertEquals(next, prefs.getRandom());
        assertFalse(prefs.isOneAd());

        prefs.setAdFlag("AM");
        assertEquals("AM", LaunchHelper.nextRotatingId(app, true));
        assertTrue(prefs.isOneAd());

        prefs.setIsRandom("0");
        prefs.setRandom("UC");
        assertEquals("UC", LaunchHelper.nextRotatingId(app, true));
    }

    @Test
    public void onlyTheStoreCountsAsAPlayStoreInstall() {
        assertFalse(LaunchHelper.isInstalledFromPlayStore(app));
        installedBy("com.example.sideload");
        assertFalse(LaunchHelper.isInstalledFromPlayStore(app));
        installedBy("com.android.vending");
        assertTrue(LaunchHelper.isInstalledFromPlayStore(app));
    }
}
