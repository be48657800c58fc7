/*
 * Shows a settings screen with two switches bound to AppPrefs: the status-icon flag and the
 * app-quit flag. onCreate loads the stored values into the switches first and then attaches
 * listeners, and each toggle writes straight back to prefs. The status switch also shows or
 * cancels the connection notification through WifiDetectionBroadcastReceiver. The toolbar's up
 * arrow finishes the activity.
 */
package com.evnorio.freewificonnect.ninegame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.evnorio.freewificonnect.ninegame.service.WifiDetectionBroadcastReceiver;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;

public class SettingsActivity extends AdActivity {

    
    /**
     * Assigned in onCreate before either listener is attached, and both listeners read it, so it
     * is set by the time a toggle can reach it.
     */
    AppPrefs prefs = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        prefs = AppPrefs.getInstance(this);
        
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.txtsettings));
        
        SwitchCompat chk_status_notification = (SwitchCompat) findViewById(R.id.chk_status_notification);
        SwitchCompat chk_remind_exit = (SwitchCompat) findViewById(R.id.chk_remind_exit);
        // The checked state is set before the listeners are attached, so these two calls do not
        // write back to prefs or post a notification.
        chk_status_notification.setChecked(prefs.isStatusIcon());
        chk_remind_exit.setChecked(prefs.isAppQuit());
        
        // set listeners to check-boxes
        chk_status_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                prefs.setStatusIcon(checked);
                // Turning the switch on posts the notification at once, built from the Wi-Fi
                // NetworkInfo that ConnectivityManager returns. Turning it off removes any
                // notification already shown.
                if (checked) {
                    ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    WifiDetectionBroadcastReceiver.showConnectionNotification(SettingsActivity.this, wifiInfo);
                }
                else {
                    WifiDetectionBroadcastReceiver.cancelConnectionNotification(SettingsActivity.this);
                }
            }
        });
        
        chk_remind_exit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                prefs.setAppQuit(checked);
            }
        });

        // Banner setup comes from AdActivity and runs only after the content view and toolbar
        // exist.
        showBannerAd(false);
        showTopBanner();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home id belongs to the up arrow enabled on the action bar above. It closes this
        // screen, and every other item goes to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
