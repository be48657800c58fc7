/*
 * Picks one ad network per screen creation and uses it to load banners and interstitials and to
 * hold screen transitions behind them. onCreate runs selectAdType, and the resulting adType
 * decides which branch showBannerAd, loadBannerAd, loadInterstitial and startWithAd take.
 * startWithAd saves the pending intent and finish flag, then either shows a loaded interstitial or
 * navigates at once. When an ad is closed, its callback completes the saved navigation through
 * continueAfterAd. Interstitial loads, delayed banner setup and ad-backed transitions are gated by
 * comparing the app-wide BaseApplication activityCount with the stored ad count, and only
 * startWithAd advances that counter.
 */
package com.evnorio.freewificonnect.ninegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.b.ads.AdManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evnorio.freewificonnect.ninegame.util.AdIds;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;
import com.evnorio.freewificonnect.ninegame.util.LaunchHelper;
import com.evnorio.freewificonnect.ninegame.util.Logger;

public class AdActivity extends AppCompatActivity {
    /**
     * A fresh builder is assigned before every AdMob request in loadBannerAd and loadInterstitial,
     * so nothing carries over from an earlier request.
     */
    AdRequest.Builder adRequestBuilder;

    //ADMOB
    InterstitialAd admobInterstitial;

    //UC
    AdManager ucAds;

    /**
     * Set by selectAdType during onCreate; NONE makes loadBannerAd and loadInterstitial request
     * nothing and makes startWithAd navigate without an ad.
     */
    AdManager.AdNetwork adType;

    /**
     * Preference store read at every gate: getAdDisable and getAdCount decide whether ads load,
     * and the rotation flags decide which network.
     */
    AppPrefs settings;

    /**
     * Pending navigation saved by startWithAd so continueAfterAd can replay it when an
     * interstitial is closed; each later startWithAd call overwrites it.
     */
    Intent nextIntent;

    /**
     * Copied from startWithAd's finishActivity argument; continueAfterAd either finishes
     * activityToFinish or preloads the next interstitial, never both.
     */
    boolean finishAfterAd;
    Activity activityToFinish;

    /**
     * Written only by the UC callbacks and read by startWithAd before show, so a stale true could
     * show an unloaded ad.
     */
    boolean adLoaded;

    /**
     * ucAds and settings are created before selectAdType because it reads settings; adType is
     * fixed here, so every ad method relies on onCreate having run first.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ucAds=new AdManager(this);
        settings = AppPrefs.getInstance(this);
        selectAdType();
    }

    /**
     * Derives adType from preferences, install source and AdConfig.ucEnabled, then creates the
     * AdMob interstitial object only when ADMOB is chosen; the FB interstitial is built later in
     * loadInterstitial and UC uses ucAds.
     */
    public void selectAdType() {
        // Any value other than "0" falls to the final else and yields NONE, so ads run only when
        // the flag is exactly "0".
        if (settings.getAdDisable().equalsIgnoreCase("0")) {
            // Rotation is considered only after the first run or when isOneAd is set; a first run
            // without isOneAd takes the fixed choice in the outer else.
            if (!settings.isFirstTime() || settings.isOneAd()) {

                if (settings.getIsRandom().equalsIgnoreCase("1")) {
                    String lastStore;
                    // Only a SplashActivity instance asks LaunchHelper for the code; every other
                    // screen reads the stored one from settings.
                    if (this instanceof SplashActivity)
                        lastStore = LaunchHelper.nextRotatingId(this, false);
                    else
                        lastStore = settings.getRandom();

                    if (LaunchHelper.isInstalledFromPlayStore(this)) {
                        // Play Store installs honour the rotation code only when applyPlaystore is
                        // "1" and otherwise use ADMOB; in this branch a UC code yields UC without
                        // consulting ucEnabled.
                        if (settings.getApplyPlaystore().equalsIgnoreCase("1")) {
                            Logger.log("lastStore:", "" + lastStore);
                            // Example: a code equal to AdManager.FB_CODE selects FB, while a code
                            // matching none of the three constants selects NONE.
                            if (lastStore.equalsIgnoreCase(AdManager.ADMOB_CODE)) {
                                adType = AdManager.AdNetwork.ADMOB;
                            } else if (lastStore.equalsIgnoreCase(AdManager.FB_CODE)) {
                                adType = AdManager.AdNetwork.FB;
                            } else if (lastStore.equalsIgnoreCase(AdManager.UC_CODE)) {
                                adType = AdManager.AdNetwork.UC;
                            } else{
                                adType = AdManager.AdNetwork.NONE;
                            }
                        } else {
                            adType = AdManager.AdNetwork.ADMOB;
                        }
                    } else {
                        // Outside the Play Store the rotation code is used only when ucEnabled is
                        // true; with the AdConfig value of false this branch yields NONE.
                        if (AdConfig.ucEnabled) {
                            Logger.log("lastStore:", "" + lastStore);
                            if (lastStore.equalsIgnoreCase(AdManager.ADMOB_CODE)) {
                                adType = AdManager.AdNetwork.ADMOB;
                            } else if (lastStore.equalsIgnoreCase(AdManager.FB_CODE)) {
                                adType = AdManager.AdNetwork.FB;
                            } else if (lastStore.equalsIgnoreCase(AdManager.UC_CODE)) {
                                adType = AdManager.AdNetwork.UC;
                            } else{
                                adType = AdManager.AdNetwork.NONE;
                            }
                        }else{
                            adType = AdManager.AdNetwork.NONE;
                        }
                    }
                } else {
                    if (LaunchHelper.isInstalledFromPlayStore(this)) {
                        adType = AdManager.AdNetwork.ADMOB;
                    } else {
                        if (AdConfig.ucEnabled) {
                            adType = AdManager.AdNetwork.UC;
                        }else{
                            adType = AdManager.AdNetwork.NONE;
                        }
                    }
                }
            } else {
                // Same fixed choice as the non-rotating branch: Play Store gets ADMOB, other
                // installs get UC only when ucEnabled is true.
                if (LaunchHelper.isInstalledFromPlayStore(this)) {
                    adType = AdManager.AdNetwork.ADMOB;
                } else {
                    if (AdConfig.ucEnabled) {
                        adType = AdManager.AdNetwork.UC;
                    }else{
                        adType = AdManager.AdNetwork.NONE;
                    }
                }
            }
        } else {
            adType = AdManager.AdNetwork.NONE;
        }

        Logger.log("type ", "" + adType.toString());

        // Only ADMOB needs an object up front, because the ADMOB branch of loadInterstitial calls
        // loadAd on the instance created here.
        switch (adType) {
            case ADMOB:
                admobInterstitial = new InterstitialAd(this);
                admobInterstitial.setAdUnitId(getString(R.string.ad_unit_id));
                break;
            case FB:

                break;
            case UC:
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button closes this screen; every other item goes to the default handling.
        boolean val = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                val = true;
                break;

            default:
                val = super.onOptionsItemSelected(item);
        }

        return val;
    }
    /**
     * Passed as the first setupAds argument by showBannerAd and loadUcInterstitial; showTopBanner
     * passes true directly and only logs this value.
     */
    public boolean firstBanner=false;
    /**
     * Sets up ads one second later when ads are not disabled and activityCount is still below
     * adCount. With ucEnabled the AdMob view is hidden and UC or loadInterstitial takes over;
     * otherwise Play Store installs get loadBannerAd and others only hide the AdMob view.
     */
    public void showBannerAd(final boolean isInterstitial) {
        if (!settings.getAdDisable().equalsIgnoreCase("1") && settings.getAdCount() > BaseApplication.getInstance().activityCount) {
            // new Handler() binds to the calling thread's looper, and the runnable touches views,
            // so this method belongs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(AdConfig.ucEnabled){
                        AdView adView = (AdView) findViewById(R.id.adView);
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.AdContainer1);
                        // Cleared before a new UC request so startWithAd will not call show until
                        // this request reports onAdLoaded.
                        adLoaded=false;
                        String trafficTag, sdkInterstitialTag, sdkBannerTag;
                        trafficTag = AdIds.trafficTag;
                        sdkBannerTag = AdIds.bannerTag;
                        sdkInterstitialTag = AdIds.interstitialTag;
                        boolean isAdmob = (adType == AdManager.AdNetwork.ADMOB);
                        boolean isFb = (adType == AdManager.AdNetwork.FB);

                        // With ADMOB or FB and isInterstitial false nothing is loaded here; UC
                        // gets a single setupAds call with isInterstitial passed as its third
                        // argument.
                        if (isInterstitial && (isAdmob || isFb)) {
                            loadInterstitial();
                        } else if (adType == AdManager.AdNetwork.UC) {

                            ucAds.setupAds(firstBanner, true, isInterstitial, false, true, adContainer, trafficTag, sdkBannerTag, sdkInterstitialTag, new AdManager.AdCallback() {
                                @Override
                                public void onAdLoaded() {
                                    adLoaded=true;
                                }

                                @Override
                                public void onResult(Intent data, int code, boolean resultFlag, Activity activity) {
                                    // Closing the UC ad replays the pending navigation saved by
                                    // startWithAd.
                                    continueAfterAd();
                                }

                                @Override
                                public void onAdFailed(int errorCode) {
                                    adLoaded=false;
                                }

                                @Override
                                public void onAdShown() {

                                }
                            });
                        }
                    }else if(LaunchHelper.isInstalledFromPlayStore(AdActivity.this)) {
                        // Banner first, then the interstitial preload when requested; both branch
                        // on adType, so NONE loads nothing.
                        loadBannerAd();
                        if(isInterstitial){
                            loadInterstitial();
                        }
                    }else{
                        // Non-Play-Store installs without UC get no banner, so the AdMob view is
                        // set to GONE and takes no layout space.
                        AdView adView = (AdView) findViewById(R.id.adView);
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Loads a UC interstitial into ucAds. Its close callback continues the pending navigation
     * through continueAfterAd.
     */
    private void loadUcInterstitial() {
        // Same gate as loadInterstitial: once activityCount reaches adCount, no further UC ad is
        // requested.
        if (!settings.getAdDisable().equalsIgnoreCase("1") && settings.getAdCount() > BaseApplication.getInstance().activityCount) {
            Logger.log("onAdload start", "onAdLoaded");
            adLoaded=false;
            final LinearLayout adContainer = (LinearLayout) findViewById(R.id.AdContainer1);
            String trafficTag, sdkInterstitialTag, sdkBannerTag;
            trafficTag = AdIds.trafficTag;
            sdkBannerTag = AdIds.bannerTag;
            sdkInterstitialTag = AdIds.interstitialTag;
            // Unlike showBannerAd, the second setupAds argument is false here; onResult calls
            // continueAfterAd to finish the deferred navigation.
            ucAds.setupAds(firstBanner, false, true, false, true, adContainer, trafficTag, sdkBannerTag, sdkInterstitialTag, new AdManager.AdCallback() {
                @Override
                public void onAdLoaded() {
                    Logger.log("onAdLoaded", "onAdLoaded");
                    adLoaded=true;
                }

                @Override
                public void onResult(Intent data, int code, boolean resultFlag, Activity activity) {
                    Logger.log("onAdCloseAndRedirect", "onAdCloseAndRedirect");
                    continueAfterAd();
                }

                @Override
                public void onAdFailed(int errorCode) {
                    adLoaded=false;
                    Logger.log("onAdFailedToLoad", "onAdFailedToLoad");
                }

                @Override
                public void onAdShown() {
                    Logger.log("onAdOpened", "onAdOpened");
                }
            });
        }
    }

    /**
     * Fills AdContainer_top one second later through a separate AdManager created per call, only
     * when ucEnabled is true; otherwise the delayed runnable does nothing.
     */
    public void showTopBanner() {
        if (!settings.getAdDisable().equalsIgnoreCase("1") && settings.getAdCount() > BaseApplication.getInstance().activityCount) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(AdConfig.ucEnabled){
                        AdView adView = (AdView) findViewById(R.id.adView);
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                        AdManager sdkManager = new AdManager(AdActivity.this);
                        String trafficTag, sdkInterstitialTag, sdkBannerTag;
                        trafficTag = AdIds.trafficTag;
                        sdkBannerTag = AdIds.bannerTag;
                        sdkInterstitialTag = AdIds.interstitialTag;
                        Logger.log("isFirstBanner", "" + firstBanner);
                        // No callback is passed, so this banner never changes adLoaded or triggers
                        // continueAfterAd.
                        sdkManager.setupAds(true, true, false, false, true, (LinearLayout) findViewById(R.id.AdContainer_top), trafficTag, sdkBannerTag, sdkInterstitialTag, null);
                    }
                }
            }, 1000);
        }
    }
    /**
     * Applies no ad-count gate itself; showBannerAd applies it before calling. ADMOB loads the
     * layout's adView if present, and FB adds a new banner view to AdContainer1 on each call.
     */
    public void loadBannerAd() {
        if (adType == AdManager.AdNetwork.ADMOB) {
            AdView adView=(AdView) findViewById(R.id.adView);
            if (adView != null) {
                adRequestBuilder = new AdRequest.Builder();
                adView.loadAd(adRequestBuilder.build());
            }
        } else if (adType == AdManager.AdNetwork.FB) {
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.AdContainer1);
            if (adContainer != null) {
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_320_50);
                // Add the ad view to your activity layout
                adContainer.addView(adView);
                // Request an ad
                adView.loadAd();
            }
        }
    }

    /**
     * Created anew on every FB loadInterstitial call; startWithAd shows it only once isAdLoaded
     * reports true.
     */
    private com.facebook.ads.InterstitialAd fbInterstitial;

    /**
     * Preloads the next interstitial for adType behind the same ad-count gate as showBannerAd.
     * Each network's close or dismiss callback calls continueAfterAd, which may call back here to
     * preload again.
     */
    public void loadInterstitial() {
        if (!settings.getAdDisable().equalsIgnoreCase("1") && settings.getAdCount() > BaseApplication.getInstance().activityCount) {
            if (adType == AdManager.AdNetwork.ADMOB) {
                adRequestBuilder = new AdRequest.Builder();
                // The listener is attached after loadAd, and only onAdClosed acts, resuming the
                // pending navigation.
                admobInterstitial.loadAd(adRequestBuilder.build());
                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Logger.log("admob onAdLoaded", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.log("admob onAdLoaded", "onAdLoaded");
                    }

                    @Override
                    public void onAdClosed() {
                        continueAfterAd();
                    }
                });
            } else if (adType == AdManager.AdNetwork.FB) {
                if (LaunchHelper.isInstalledFromPlayStore(this)) {
                    fbInterstitial = new com.facebook.ads.InterstitialAd(this, AdIds.facebookInterstitialId);
                } else {
                    fbInterstitial = new com.facebook.ads.InterstitialAd(this, AdIds.facebookBannerId);
                }
                fbInterstitial.setAdListener(
                        new com.facebook.ads.InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                                Logger.log("fb onInterstitialDisplayed", "onInterstitialDisplayed");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                Logger.log("fb onInterstitialDismissed", "onInterstitialDismissed");
                                // Dismissing the FB ad resumes the pending navigation; load errors
                                // are only logged, leaving startWithAd's isAdLoaded check to
                                // decide.
                                continueAfterAd();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                Logger.log("fb onError", "onError");
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                Logger.log("fb onAdLoaded", "onAdLoaded");
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }
                        }
                );
                fbInterstitial.loadAd();
            } else if (adType == AdManager.AdNetwork.UC) {
                loadUcInterstitial();
            }
        }
    }

    /**
     * Runs from an ad's close callback to complete what startWithAd deferred: start nextIntent,
     * then either finish the saved activity or preload the next interstitial.
     */
    private void continueAfterAd() {
        // startWithAd has already counted this transition, so the counter may now equal the ad
        // count; the intent is still started then.
        if (!settings.getAdDisable().equalsIgnoreCase("1") && settings.getAdCount() >= BaseApplication.getInstance().activityCount) {
            // nextIntent stays null until startWithAd has run; in that case only the finish or
            // preload step runs.
            if (nextIntent != null) {
                startActivity(nextIntent);
            }
            if (finishAfterAd) {
                if (activityToFinish != null && !activityToFinish.isFinishing())
                    activityToFinish.finish();
            } else {
                // This screen stays open, so a fresh interstitial is loaded for the next
                // transition.
                loadInterstitial();
            }
        }
    }

    /**
     * Navigates to intent, optionally finishing act, and shows an interstitial first when one is
     * loaded and the count allows. Example with adCount 2: the first two calls raise activityCount
     * from 0 to 1 and from 1 to 2 and may show ads; the third call finds 2 > 2 false and navigates
     * directly without counting.
     */
    public void startWithAd(Activity act, Intent intent, boolean finishActivity) {
        // Saved before any branch so that the close callback of a shown ad can complete this
        // navigation through continueAfterAd.
        nextIntent = intent;
        activityToFinish = act;
        finishAfterAd = finishActivity;
        // Disabled ads navigate immediately and leave activityCount untouched.
        if (settings.getAdDisable().equalsIgnoreCase("1")) {

            startActivity(intent);
            if (finishActivity && act != null && !act.isFinishing()) {
                act.finish();
            }
        } else {
            if (settings.getAdCount() > BaseApplication.getInstance().activityCount) {
                // Counted even when no ad turns out to be loaded, so a fallback navigation still
                // uses up one adCount slot.
                BaseApplication.getInstance().activityCount++;
                if (adType == AdManager.AdNetwork.ADMOB) {
                    if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                        // Navigation is deferred until onAdClosed calls continueAfterAd.
                        admobInterstitial.show();
                    } else {
                        // No loaded AdMob ad: navigate now, then either finish act or preload so
                        // that a later call can show one.
                        startActivity(intent);
                        if (finishActivity) {
                            if (act != null && !act.isFinishing())
                                act.finish();
                        } else {
                            loadInterstitial();
                        }
                    }

                } else if (adType == AdManager.AdNetwork.FB) {
                    if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                        fbInterstitial.show();
                    } else {
                        startActivity(intent);
                        if (finishActivity) {
                            if (act != null && !act.isFinishing())
                                act.finish();
                        } else {
                            loadInterstitial();
                        }
                    }
                } else if (adType == AdManager.AdNetwork.UC) {
                    // UC needs both a created interstitial and a load callback before show is
                    // used.
                    if (ucAds != null && ucAds.interstitialAd != null && adLoaded) {
                        // Navigation is handed to the UC SDK; the onResult callback registered
                        // through setupAds calls continueAfterAd.
                        ucAds.show(intent, 0, false, finishActivity);
                    } else {
                        startActivity(intent);
                        if (finishActivity) {
                            if (act != null && !act.isFinishing())
                                act.finish();
                        } else {
                            loadInterstitial();
                        }
                    }
                } else {
                    // NONE ends here; its loadInterstitial call matches no network and requests
                    // nothing.
                    startActivity(intent);
                    if (finishActivity) {
                        if (act != null && !act.isFinishing())
                            act.finish();
                    } else {
                        loadInterstitial();
                    }
                }

            } else {
                // All adCount slots are used up: navigate without an ad and without changing the
                // counter.
                startActivity(intent);
                if (finishActivity && act != null && !act.isFinishing()) {
                    act.finish();
                }
            }
        }
    }


}
