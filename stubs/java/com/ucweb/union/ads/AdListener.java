/* Stand-in for the UC Union ads SDK, which is not rebuilt here: it never fills an ad. */
package com.ucweb.union.ads;

public interface AdListener {
    void onAdLoaded(UnionAd ad);

    void onAdClosed(UnionAd ad);

    void onAdError(UnionAd ad, AdError error);

    void onAdShowed(UnionAd ad);

    void onAdClicked(UnionAd ad);
}
