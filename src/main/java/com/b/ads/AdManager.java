/*
 * Loads a banner into a caller-supplied container and an interstitial through the UC Union ads
 * SDK, and reports interstitial events to an AdCallback. setupAds must run first: it stores the
 * callback and interstitial id, builds both ads and starts the first interstitial load. show then
 * records an intent, request code and flag, and either displays the interstitial or finishes at
 * once. Close, error and the no-ad case all end in reset, which passes the stored values to
 * onResult and the close listener if set, then reloads or drops the ad and restores the defaults.
 */
package com.b.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdListener;
import com.ucweb.union.ads.AdRequest;
import com.ucweb.union.ads.BannerAdView;
import com.ucweb.union.ads.InterstitialAd;
import com.ucweb.union.ads.UnionAd;

public class AdManager {

	public static String ADMOB_CODE = "AM";
	public static String UC_CODE = "UC";
	public static String FB_CODE = "FB";


	private ProgressDialog loadingDialog;



	private Activity activity;
	private String logTag = "UcUnion";

	private BannerAdView bannerView;
	public InterstitialAd interstitialAd;
	/**
	 * The intent, request code and flag from the latest show are held here until reset hands them
	 * to onResult and restores null, -1 and false.
	 */
	private Intent pendingIntent;
	private int requestCode = -1;
	private AdCallback callback;
	private AdCloseListener closeListener;
	boolean resultFlag = false;
	String interstitialPubId;
	/**
	 * Set by show and cleared by reset, so it applies to a single show and decides whether reset
	 * reloads the interstitial or drops it.
	 */
	boolean reloadAfterClose;

	boolean bannerEnabled;

	boolean interstitialEnabled;

	public interface AdCloseListener {
		void onFinished();
	}

	public interface AdCallback {
		void onAdLoaded();

		void onAdFailed(int code);

		void onResult(Intent data, int code, boolean resultFlag, Activity activity);

		void onAdShown();
	}

	public enum AdNetwork {
		ADMOB, FB, NONE, UC
	}

	public AdManager(Activity activity) {
		this.activity = activity;
	}

	public void setupAds(boolean ucEnabled, boolean bannerEnabled, boolean interstitialEnabled,
						 boolean showProgress, boolean interstitialOptional, final LinearLayout bannerContainer,
						 String bannerTrafficId, String bannerPubId, String interstitialPubId, final AdCallback callback) {
		Log.i("isFirstBannerAd", "BaseActivity" + " bannerTrafficId:" + bannerTrafficId + " :: bannerPubId:" + bannerPubId +" :: intertitialPubId:" + interstitialPubId);

		this.interstitialPubId = interstitialPubId;
		this.callback = callback;

		this.bannerEnabled = bannerEnabled;

		this.interstitialEnabled = interstitialEnabled;


		if (bannerEnabled) {
			try {
				AdRequest request;
				// With ucEnabled the banner uses the traffic id, otherwise the pub id; the
				// interstitial is loaded with interstitialPubId in either case.
				if (ucEnabled) {
					request = AdRequest.newBuilder().pub(bannerTrafficId).build();
				} else {
					request = AdRequest.newBuilder().pub(bannerPubId).build();
				}
				bannerView = new BannerAdView(activity);
				bannerView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded(UnionAd ad) {
						// The load can complete after the activity closes, so the view is attached
						// only while the activity is alive; removeAllViews keeps at most one
						// banner in the container.
						if (activity != null && !activity.isFinishing()) {
							bannerContainer.removeAllViews();
							bannerContainer.addView(bannerView);

						}
					}

					@Override
					public void onAdClosed(UnionAd ad) {

					}

					@Override
					public void onAdError(UnionAd ad, AdError error) {

					}

					@Override
					public void onAdShowed(UnionAd ad) {

					}

					@Override
					public void onAdClicked(UnionAd ad) {

					}
				});
				bannerView.loadAd(request);
			} catch (Exception e) {
				try {
					e.printStackTrace();
					Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
			}
		}
		// The callback and flags are already stored at this point, so a later show with no
		// interstitial goes straight to reset.
		if (!interstitialEnabled) return;
		try {
			// The dialog is cancelable and is closed by the first onAdLoaded or onAdError.
			if (showProgress) {
				loadingDialog = new ProgressDialog(activity);
				loadingDialog.setMessage("Please wait...");
				loadingDialog.setCancelable(true);
				loadingDialog.show();
			}
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded(UnionAd ad) {
					// Loading only reports to the callback; the ad is displayed only when show is
					// called.
					Log.i(logTag, "Interstitial::onAdLoaded");
					if (AdManager.this.callback != null)
						AdManager.this.callback.onAdLoaded();

					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

				@Override
				public void onAdClosed(UnionAd ad) {
					reset();
					Log.i(logTag, "Interstitial::onAdClosed");

				}

				@Override
				public void onAdError(UnionAd ad, AdError error) {
					if (AdManager.this.callback != null)
						AdManager.this.callback.onAdFailed(0);

					// A load error also reaches onResult, with a null intent and requestCode -1
					// unless show ran first.
					reset();
					Log.i(logTag, "Interstitial::onAdError");
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

				@Override
				public void onAdShowed(UnionAd ad) {
					if (AdManager.this.callback != null)
						AdManager.this.callback.onAdShown();
					Log.i(logTag, "Interstitial::onAdOpened");
				}

				@Override
				public void onAdClicked(UnionAd ad) {
					Log.i(logTag, "Interstitial::onAdClicked");
				}
			});
			loadInterstitial();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener set in setupAds stays attached, so every reload reports through the same
	 * callbacks; interstitialAd must be non-null here.
	 */
	private void loadInterstitial() {
		AdRequest request = AdRequest.newBuilder().pub(interstitialPubId).build();
		interstitialAd.loadAd(request);
	}


	/**
	 * resultFlag is kept and returned in onResult. With no interstitial, reset reports the result
	 * at once so the caller still proceeds.
	 */
	public void show(Intent pendingIntent, int requestCode, boolean reload, boolean resultFlag) {
		this.pendingIntent = pendingIntent;
		this.requestCode = requestCode;
		this.reloadAfterClose = reload;
		this.resultFlag = resultFlag;
		// This is null when interstitials were disabled in setupAds or after a reset that did not
		// reload.
		if (interstitialAd != null) {
			interstitialAd.show();
		} else {
			reset();
		}
	}



	/**
	 * The order matters: onResult reads the stored values and the reload check reads
	 * reloadAfterClose before both are cleared. Example: show(intent, 5, true, true) followed by a
	 * close gives onResult(intent, 5, true, activity), loads a new ad, then leaves null, -1, false
	 * and false.
	 */
	private void reset() {
		if (callback != null)
			callback.onResult(pendingIntent, requestCode, resultFlag, activity);
		if (closeListener != null)
			closeListener.onFinished();
		// When false, the ad is nulled, so later show calls finish immediately without showing
		// anything. With no ad there is nothing to reload.
		if (reloadAfterClose && interstitialAd != null)
			loadInterstitial();
		else
			interstitialAd = null;

		reloadAfterClose = false;
		pendingIntent = null;
		requestCode = -1;
		resultFlag = false;
	}
}
