/*
 * Dispatches wifi broadcasts to a single WifiStateListener. One shared receiver is kept in a
 * static field: getOrCreate attaches the current listener before the service registers the
 * receiver, and getInstance hands the same object back for unregistering. onReceive turns the
 * action string into a small code, reads the extra each action carries and calls the matching
 * listener method. WifiStateCode converts the integer radio state.
 */
package com.evnorio.freewificonnect.ninegame.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evnorio.freewificonnect.ninegame.util.Logger;
import com.evnorio.freewificonnect.ninegame.wifi.WifiStateListener;

public class WifiStateReceiver extends BroadcastReceiver {

    /**
     * Null until getOrCreate first runs, so getInstance returns null before then.
     */
    private static WifiStateReceiver instance = null;

    /**
     * The receiver is made on the first call. Each call hands it the listener passed, so a
     * recreated service takes the place of the destroyed one.
     */
    public static WifiStateReceiver getOrCreate(WifiStateListener listener) {
        if (instance == null) {
            instance = new WifiStateReceiver(listener);
        }
        instance.listener = listener;
        return instance;
    }

    public static WifiStateReceiver getInstance() {
        return instance;
    }

    /**
     * onReceive calls this without a null check, so getOrCreate must have supplied a listener
     * before any broadcast arrives.
     */
    private WifiStateListener listener = null;

    private WifiStateReceiver(WifiStateListener listener) {

        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Logger.log("action", action);

        // Each line overwrites the code only when its action matches. The actions are distinct, so
        // at most one matches, and unknown actions stay at -1 and reach the default case.
        int actionCode = -1;
        actionCode = action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ? 0 : actionCode;
        actionCode = action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ? 5 : actionCode;
        actionCode = action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) ? 4 : actionCode;
        actionCode = action.equals("android.net.wifi.LINK_CONFIGURATION_CHANGED") ? 1 : actionCode;
        actionCode = action.equals("android.net.wifi.CONFIGURED_NETWORKS_CHANGE") ? 3 : actionCode;
        actionCode = action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ? 2 : actionCode;

        switch (actionCode) {
            case 0:
                // The fallback WIFI_STATE_UNKNOWN triggers no callback.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                WifiStateCode stateCode = WifiStateCode.fromCode(wifiState);
                Log.i("WifiConfigurationChange", action + "===" + stateCode.name());
                if (stateCode == WifiStateCode.WIFI_STATE_DISABLED || stateCode == WifiStateCode.WIFI_STATE_DISABLING) {
                    // Disabling and disabled both go to onWifiDisabled; enabling and enabled both
                    // go to onWifiEnabled.
                    listener.onWifiDisabled();
                } else if (stateCode == WifiStateCode.WIFI_STATE_ENABLED || stateCode == WifiStateCode.WIFI_STATE_ENABLING) {
                    listener.onWifiEnabled();
                }
                break;

            case 1:
                listener.onLinkConfigurationChanged();
                break;

            case 2:
                listener.onScanResult();
                break;

            case 3:
                listener.onConfiguredNetworkChange();
                break;

            case 4:
                // The supplicant state is turned into the matching NetworkInfo.DetailedState
                // before the listener sees it.
                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);
                Log.i("WifiConfigurationChange", action + "===" + detailedState.name());
                listener.onStateChanged(detailedState);
                break;

            case 5:
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.i("WifiConfigurationChange", action + "=== IsConnected" + netInfo.isConnected());
                Log.i("WifiConfigurationChange", action + "=== Detailed State" + netInfo.getDetailedState().name());

                // Only DISCONNECTED and CONNECTED are forwarded. Intermediate states such as
                // CONNECTING or OBTAINING_IPADDR produce only the log lines.
                if (netInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    listener.onDisconnected();
                } else if (netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    // Passes the platform's bssid extra as the argument.
                    listener.onConnected(intent.getStringExtra(WifiManager.EXTRA_BSSID));
                }
                break;

            default:
                break;
        }
    }

    /**
     * fromCode converts values with its switch, not by ordinal, so the declaration order does not
     * have to follow the platform's numbers.
     */
    private enum WifiStateCode {
        WIFI_STATE_DISABLING, WIFI_STATE_DISABLED, WIFI_STATE_ENABLING, WIFI_STATE_ENABLED, WIFI_STATE_UNKNOWN;

        /**
         * WifiManager's state codes map to the constants of the same name. Any other value yields
         * null.
         */
        static WifiStateCode fromCode(int code) {
            WifiStateCode stateCode = null;
            switch (code) {
                case WifiManager.WIFI_STATE_DISABLING:
                    stateCode = WIFI_STATE_DISABLING;
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    stateCode = WIFI_STATE_DISABLED;
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    stateCode = WIFI_STATE_ENABLING;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    stateCode = WIFI_STATE_ENABLED;
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    stateCode = WIFI_STATE_UNKNOWN;
                    break;
            }
            return stateCode;
        }
    }
}
