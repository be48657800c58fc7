/*
 * Holds ad placement ids and tags as public, non-final static strings, so any code can read them
 * or assign new values at run time.
 */
package com.evnorio.freewificonnect.ninegame.util;

public class AdIds {

    public static String facebookInterstitialId = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static String facebookBannerId = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static String interstitialTag = "YOUR_INTERSTITIAL_TAG";
    public static String bannerTag = "YOUR_BANNER_TAG";
    public static String trafficTag = "YOUR_TRAFFIC_TAG";
}
