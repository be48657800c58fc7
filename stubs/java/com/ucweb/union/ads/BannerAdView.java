/* Stand-in for the UC Union ads SDK, which is not rebuilt here: it never fills an ad. */
package com.ucweb.union.ads;

import android.content.Context;
import android.view.View;

public class BannerAdView extends View {
    private AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
    }
}
