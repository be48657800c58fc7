/*
 * Keeps the running application in a static context returned by getAppContext, and starts the UC
 * ads SDK at application startup; the context is null until onCreate runs.
 */
package com.evnorio.freewificonnect.ninegame;

import android.app.Application;
import android.content.Context;

import com.ucweb.union.ads.UnionAdsSdk;

public abstract class AdsApplication extends Application {
    protected static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Initialize the UC ads SDK.
        UnionAdsSdk.start(this);
    }
    public static Context getAppContext() {
        return appContext;
    }
}
