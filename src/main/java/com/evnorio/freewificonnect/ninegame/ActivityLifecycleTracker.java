/*
 * Counts activities between resume and pause, and between start and stop, in static fields that
 * every registered instance shares. isAppInForeground reads only the resume count. An activity
 * whose resume is never matched by a pause keeps that count above zero.
 */
package com.evnorio.freewificonnect.ninegame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    
    private static int resumedCount = 0;
    private static int startedCount = 0;
    
    /**
     * True while more resumes than pauses have been seen. Example: activity A resumes (1), then B
     * resumes before A pauses (2), then A pauses (1), and the app still counts as foreground.
     */
    public static boolean isAppInForeground () {
        return resumedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount = resumedCount + 1;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount = resumedCount - 1;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount = startedCount + 1;
        
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = startedCount - 1;
        
    }

}
