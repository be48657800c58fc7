/*
 * Runs SplashActivity against a local HTTP server whose response body is fixed for each test. It
 * checks which ad settings reach AppPrefs, and that MainActivity opens and the splash finishes
 * after five seconds of main-looper time. The request runs in the background, so waitFor polls
 * real time, while idleFor advances the looper clock to fire the delayed launch.
 */
package com.evnorio.freewificonnect.ninegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evnorio.freewificonnect.ninegame.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storesTheAdSettingsThenOpensMainAfterFiveSeconds() throws Exception {
        // Each JSON field maps to one AppPrefs getter; total_ad_count is a number, the others are
        // strings.
        server = StandInServer.start("{\"ad_flag\":\"AM_FB\",\"apply_playstore\":\"1\",\"is_random\":\"1\","
                + "\"total_ad_count\":2,\"ad_disable\":\"0\"}");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        AppPrefs prefs = AppPrefs.getInstance(splash);

        TestSupport.waitFor(() -> prefs.getAdCount() == 2);
        assertEquals("AM_FB", prefs.getAdFlag());
        assertEquals("1", prefs.getApplyPlaystore());
        assertEquals("1", prefs.getIsRandom());
        assertEquals("0", prefs.getAdDisable());
        // The settings have arrived, but nothing is launched yet because the delay has not passed
        // on the looper clock.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing five seconds fires the delayed start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anAnswerThatIsNotJsonKeepsTheSettingsAndStillOpensMain() throws Exception {
        // An HTML body that cannot be read as JSON.
        server = StandInServer.start("<html>busy</html>");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        // Waiting for the request first makes sure the answer was handled before the clock is
        // moved on.
        TestSupport.waitFor(() -> server.requests().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        AppPrefs prefs = AppPrefs.getInstance(splash);
        // The prefs keep the values they had after the reset, ad count 3 and ad_disable "1",
        // because the failed answer writes nothing.
        assertEquals(3, prefs.getAdCount());
        assertEquals("1", prefs.getAdDisable());
    }
}
