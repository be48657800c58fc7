package com.evnorio.freewificonnect.ninegame;

/**
 * Compile-time switch for the UC network, read throughout AdActivity.
 */
public final class AdConfig {


    /**
     * When false, non-Play-Store installs get no ads and banners follow the AdMob path.
     */
    public final static Boolean ucEnabled=false;//enables uc mobile ads

}
