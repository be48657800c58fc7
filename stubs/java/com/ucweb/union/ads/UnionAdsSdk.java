/* Stand-in for the UC Union ads SDK, which is not rebuilt here: it never fills an ad. */
package com.ucweb.union.ads;

import android.content.Context;

public class UnionAdsSdk {
    public static void start(Context context) {
    }
}
