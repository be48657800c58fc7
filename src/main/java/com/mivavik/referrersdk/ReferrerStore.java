/*
 * Singleton that keeps the referrer id and two flags in a single private SharedPreferences file,
 * built from the application context on the first getInstance call with a non-null context.
 * Setters write with commit, so each value is saved synchronously before they return. Getters fall
 * back to empty or false defaults when reading throws.
 */
package com.mivavik.referrersdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ReferrerStore {

    private static ReferrerStore instance;

    private SharedPreferences preferences;

    public final static synchronized ReferrerStore getInstance(Context context) {
        // Callers must pass a non-null context at least once; until then this returns null.
        if (instance == null && context != null) {
            instance = new ReferrerStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * On an Exception it retries once; on an Error it runs garbage collection and finalization,
     * then retries. If every attempt fails, preferences stays null, so the setters throw while the
     * getters return their defaults through their catch blocks.
     */
    private ReferrerStore(Context context) {
        try {
            preferences = context.getSharedPreferences("preferences_application_configurations", Context.MODE_PRIVATE);
        } catch (Exception e) {
            try {
                preferences = context.getSharedPreferences("preferences_application_configurations", Context.MODE_PRIVATE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Error e) {
            try {
                System.gc();
                System.runFinalization();
                System.gc();
                preferences = context.getSharedPreferences("preferences_application_configurations", Context.MODE_PRIVATE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void setReferrerId(String referrerId) {
        Editor editor = preferences.edit();
        editor.putString("referrer_id", referrerId);
        // commit writes before returning, so the next read in submitReferrer sees the new value.
        editor.commit();
    }

    public String getReferrerId() {
        try {
            return preferences.getString("referrer_id", "");
        } catch (Exception e) {

        }
        return "";
    }

    public void setReferrerSubmitted(boolean referrerSubmit) {
        Editor editor = preferences.edit();
        editor.putBoolean("referrer_submit", referrerSubmit);
        editor.commit();
    }

    public boolean isReferrerSubmitted() {
        try {
            return preferences.getBoolean("referrer_submit", false);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Stored in preferences; the application clears it at each start, since no request outlives
     * its process.
     */
    public void setApiCalling(boolean apiCalling) {
        Editor editor = preferences.edit();
        editor.putBoolean("api_calling", apiCalling);
        editor.commit();
    }

    public boolean isApiCalling() {
        try {
            return preferences.getBoolean("api_calling", false);
        } catch (Exception e) {

        }
        return false;
    }


}
