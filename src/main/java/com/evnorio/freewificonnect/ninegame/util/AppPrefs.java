/*
 * Wraps the app's default SharedPreferences in a single shared instance with typed getters and
 * setters for user details, login state and ad settings. Each setter writes through commit, which
 * blocks until the value is on disk. Each getter returns a fixed default when its key was never
 * written. LaunchHelper reads the ad flag, random switch and last value from here, and writes back
 * the one-ad flag and the last value.
 */
package com.evnorio.freewificonnect.ninegame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {

    private static AppPrefs instance;
    private SharedPreferences prefs;

    /**
     * These key strings are what is stored on disk; changing one leaves values saved under the old
     * key unread.
     */
    private String keyUserId = "U_ID";
    private String keyIsLoggedIn = "IS_LOGGED_IN";
    private String keyName = "NAME";
    private String keyEmail = "EMAIL_ID";
    private String keyForceUpdate = "force_update";
    private String keyAppVersion = "app_version";
    private String keyReferralId = "referral_id";
    private String keyStatusIcon = "status_icon";
    private String keyAppQuit = "app_quite";
    private String keyFirstTime = "first_time";
    private String keyOneAd = "one_ad";
    private String keyRandom = "random";
    private String keyIsRandom = "is_random";
    private String keyApplyPlaystore = "apply_playstore";

    private String keyAdFlag = "ad_flag";

    private String keyAdCount = "adcount";
    private String keyAdDisable = "adDisable";
    private AppPrefs(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setAdDisable(String disable){
        prefs.edit().putString(keyAdDisable,disable).commit();
    }

    public String getAdDisable(){
        // Returns "1" when nothing was stored.
        return prefs.getString(keyAdDisable,"1");
    }

    public void setAdCount(int adCount){
         prefs.edit().putInt(keyAdCount,adCount).commit();
    }

    public int getAdCount(){
        // Defaults to 3 when no count was stored.
        return prefs.getInt(keyAdCount,3);
    }

    public void setAdFlag(String adFlag){
        prefs.edit().putString(keyAdFlag,adFlag).commit();
    }
    public String getAdFlag(){
        return prefs.getString(keyAdFlag,"");
    }
    public boolean isFirstTime(){
        // True until a boolean is stored under first_time; this class has no setter for it.
        return prefs.getBoolean(keyFirstTime,true);
    }

    public void setIsRandom(String flag){
        prefs.edit().putString(keyIsRandom,flag).commit();
    }
    public String getIsRandom(){
        // The "1" default turns on the rotation in LaunchHelper.nextRotatingId until another value
        // is stored.
        return prefs.getString(keyIsRandom,"1");
    }

        public void setApplyPlaystore(String flag){
                prefs.edit().putString(keyApplyPlaystore,flag).commit();
        }

        public String getApplyPlaystore(){
                return prefs.getString(keyApplyPlaystore,"1");
        }
    public void setOneAd(boolean flag){
        prefs.edit().putBoolean(keyOneAd,flag).commit();
    }
    public boolean isOneAd(){
        return prefs.getBoolean(keyOneAd,false);
    }

    public void setRandom(String flag){
        prefs.edit().putString(keyRandom,flag).commit();
    }
    public String getRandom(){
        // An empty default makes nextRotatingId accept any entry of the ad flag on its first pick.
        return prefs.getString(keyRandom,"");
    }
    public void setAppQuit(boolean flag){
        prefs.edit().putBoolean(keyAppQuit,flag).commit();
    }
    public boolean isAppQuit(){
        return prefs.getBoolean(keyAppQuit,false);
    }
    public String getName(){
        return prefs.getString(keyName,"");
    }
    public void setName(String name){
        prefs.edit().putString(keyName,name).commit();
    }
    public String getEmail(){
        return prefs.getString(keyEmail,"");
    }
    public void setEmail(String name){
        prefs.edit().putString(keyEmail,name).commit();
    }
    public void setStatusIcon(boolean flag){
        prefs.edit().putBoolean(keyStatusIcon,flag).commit();
    }
    public boolean isStatusIcon(){
        return prefs.getBoolean(keyStatusIcon,false);
    }
    public void setLoggedIn(boolean flag){
        prefs.edit().putBoolean(keyIsLoggedIn,flag).commit();
    }
    public boolean isLoggedIn(){
        return prefs.getBoolean(keyIsLoggedIn,false);
    }
    /**
     * Only the first caller's Context is used to open the preferences; later arguments are
     * ignored.
     */
    public static AppPrefs getInstance(Context context){
        if(instance == null)
            instance = new AppPrefs(context);
        return instance;
    }

    public void setUserId(String userId){
        prefs.edit().putString(keyUserId,userId).commit();
    }


}
