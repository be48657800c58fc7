/*
 * Checks the ad side of AdActivity through real screens. It covers which network a screen picks
 * from the stored ad settings and the installer, and how startWithAd counts screen changes and
 * waits on a shown interstitial. It also covers how LaunchHelper rotates entries and reports the
 * install source. Each test starts from TestSupport.resetApp with ads enabled.
 */
package com.evnorio.freewificonnect.ninegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    private Context app;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
        // "0" keeps ads on, so a test that expects NONE sets "1" or a non-store installer itself.
        prefs.setAdDisable("0");
    }

    private void installedBy(String installer) {
        // The installer name recorded here is what isInstalledFromPlayStore reads, as the last
        // test shows.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
    }

    @Test
    public void theNetworkFollowsTheSettingsTheInstallSourceAndTheRotation() {
        // Expected networks in order: FB with one-ad set, stored entry FB and a store install;
        // ADMOB once apply_playstore is "0"; ADMOB on the splash with flag AM_FB and last entry
        // FB; then NONE for a sideload and again for ads disabled on a store install.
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
        // Without setOneAd the stored FB is not applied, and a store install alone yields ADMOB.
        assertEquals(AdManager.AdNetwork.ADMOB, Robolectric.setupActivity(SettingsActivity.class).adType);
    }

    @Test
    public void startWithAdCountsScreensUpToTheAdCountAndAlwaysNavigates() {
        // With ad count 2, each of three calls still starts AboutUsActivity, while activityCount
        // rises to 2 and stops there.
        prefs.setAdCount(2);
        SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);
        for (int i = 0; i < 3; i++) {
            screen.startWithAd(screen, new Intent(screen, AboutUsActivity.class), false);
            assertEquals(AboutUsActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(2, BaseApplication.getInstance().activityCount);

        prefs.setAdDisable("1");
        // With ads disabled the counter stays at 2, and passing true finishes the calling screen.
        screen.startWithAd(screen, new Intent(screen, AboutUsActivity.class), true);
        assertEquals(2, BaseApplication.getInstance().activityCount);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInterstitialShownOnTheLastCountedScreenChangeStillLetsItGoOnWhenClosed() throws Exception {
        // Ad count 1 makes this the last counted change. With a loaded UC interstitial,
        // startWithAd shows it and keeps the intent, so nothing starts yet.
        prefs.setAdCount(1);
        SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);
        screen.adType = AdManager.AdNetwork.UC;
        screen.loadInterstitial();
        screen.adLoaded = true;
        screen.startWithAd(screen, new Intent(screen, AboutUsActivity.class), false);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The ad closes: its close callback ends in AdManager.reset.
        Method reset = AdManager.class.getDeclaredMethod("reset");
        // reset is not public, so getDeclaredMethod is used to find it and setAccessible lets
        // invoke call it on the screen's UC manager.
        reset.setAccessible(true);
        reset.invoke(screen.ucAds);
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The closed ad is gone: show reports at once, and a reload asked for has nothing to load.
        screen.ucAds.show(new Intent(), 0, true, false);
    }

    @Test
    public void nextRotatingIdNeverRepeatsTheLastEntryAndStoresOnlyWhenProceeding() throws Exception {
        // The flag holds three entries, AM, FB and UC, and the last entry is FB. Twenty draws
        // never return FB, and with proceed false the stored FB stays as it was.
        prefs.setAdFlag("AM_FB_UC");
        prefs.setRandom("FB");
        for (int i = 0; i < 20; i++) {
            assertNotEquals("FB", LaunchHelper.nextRotatingId(app, false));
        }
        assertEquals("FB", prefs.getRandom());
        prefs.setOneAd(true);
        // Proceeding stores the pick as the last entry and clears one-ad mode.
        String next = LaunchHelper.nextRotatingId(app, true);
        assertEquals(next, prefs.getRandom());
        assertFalse(prefs.isOneAd());

        // With no other entry to pick, the last one comes again.
        prefs.setAdFlag("AM_AM");
        prefs.setRandom("AM");
        ExecutorService other = Executors.newSingleThreadExecutor();
        // Called on another thread so that the 5 s timeout on get fails the test, rather than
        // hanging it, if the pick keeps looking for a different entry.
        assertEquals("AM", other.submit(() -> LaunchHelper.nextRotatingId(app, false)).get(5, TimeUnit.SECONDS));
        other.shutdown();

        prefs.setAdFlag("AM");
        // A flag with one entry returns that entry and turns one-ad mode on.
        assertEquals("AM", LaunchHelper.nextRotatingId(app, true));
        assertTrue(prefs.isOneAd());

        prefs.setIsRandom("0");
        prefs.setRandom("UC");
        // With is_random "0" the stored UC comes back unchanged, even though the flag holds only
        // AM.
        assertEquals("UC", LaunchHelper.nextRotatingId(app, true));
    }

    @Test
    public void onlyTheStoreCountsAsAPlayStoreInstall() {
        // When no installer is recorded, the install does not count as from the store.
        assertFalse(LaunchHelper.isInstalledFromPlayStore(app));
        installedBy("com.example.sideload");
        assertFalse(LaunchHelper.isInstalledFromPlayStore(app));
        installedBy("com.android.vending");
        assertTrue(LaunchHelper.isInstalledFromPlayStore(app));
    }
}
