/*
 * Checks how an install-referrer broadcast is handled: the referrer is kept in ReferrerStore and
 * sent once to a local HTTP server started with StandInServer, whose recorded request lines show
 * the path and query. The request runs off the main thread, so the tests poll with
 * TestSupport.waitFor. A server is stopped after each test that started one.
 */
package com.evnorio.freewificonnect.ninegame;

import static com.evnorio.freewificonnect.ninegame.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mivavik.referrersdk.ReferrerStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The second test starts its server partway through, so the field can still be null if
        // that test fails early.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Sends the broadcast the app handles for install referrers, with the referrer extra, and
     * idles the looper so onReceive has run.
     */
    private void installReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFacebookReferrerIsSentOnceToItsBaseWithTheDeviceId() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        server = StandInServer.start("{}");
        // A referrer beginning F_ is sent to fb_referrer.php as ref=abc, with the device id set
        // above as imei.
        installReferrer("F_abc");
        ReferrerStore store = ReferrerStore.getInstance(app);
        waitFor(store::isReferrerSubmitted);

        assertEquals(Collections.singletonList("GET /fb_referrer.php?ref=abc&imei=356938035643809"), server.requests());
        // After a successful submit the stored id is cleared to empty.
        assertEquals("", store.getReferrerId());
        installReferrer("F_def");
        // A fixed pause gives any second request time to show up; F_def is stored, but nothing is
        // sent because the store is already marked submitted.
        Thread.sleep(300);
        assertEquals("F_def", store.getReferrerId());
        assertEquals(1, server.requests().size());
    }

    @Test
    public void anyOtherReferrerGoesToTheUrlBaseAndAFailureKeepsItForTheNextStart() throws Exception {
        // No server is running yet, so this request fails.
        installReferrer("xyz");
        ReferrerStore store = ReferrerStore.getInstance(app);
        // Once the failed call ends, the id stays stored and unsubmitted, ready for a retry.
        waitFor(() -> !store.isApiCalling());
        assertEquals("xyz", store.getReferrerId());
        assertFalse(store.isReferrerSubmitted());

        server = StandInServer.start("{}");
        // The next start, after a process that died with its request still pending.
        store.setApiCalling(true);
        ((BaseApplication) app).onCreate();
        // onCreate retries the stored referrer even with the calling flag left true, and without
        // the F_ prefix it goes to referrer.php.
        waitFor(store::isReferrerSubmitted);
        assertTrue(server.requests().get(0).startsWith("GET /referrer.php?ref=xyz"));
        assertEquals(1, server.requests().size());
    }
}
