/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it never fills an ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void loadAd() {
    }
}
