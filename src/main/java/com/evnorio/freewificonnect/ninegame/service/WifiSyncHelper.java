package com.evnorio.freewificonnect.ninegame.service;

import android.location.Location;

import com.evnorio.freewificonnect.ninegame.AdsApplication;
import com.evnorio.freewificonnect.ninegame.BaseApplication;
import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.wifi.WifiMarker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;

import java.util.Arrays;

/**
 * Static fetch entry points that WifiConnectService calls with a WifiMarker callback. Each call
 * saves the points the hotspot server answers with into the store on the device; a failed call
 * changes nothing, so the next trigger retries.
 */
public class WifiSyncHelper {
    private static final String SERVER_URL = "http://wifi.example/wifi";

    /**
     * Fetches the points near the location and records the time of the fetch.
     */
    public static void fetchWifiListAt(Location location, WifiMarker downloadCallback) {
        new AsyncHttpClient().get(SERVER_URL + "?lat=" + location.getLatitude() + "&lng=" + location.getLongitude(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        savePoints(content);
                        BaseApplication.setLastUploadTime(System.currentTimeMillis());
                    }
                });
    }

    /**
     * Uploads every stored point and saves the points the server holds.
     */
    public static void fetchWifiList(WifiMarker downloadCallback) {
        StringEntity body;
        try {
            body = new StringEntity(new Gson().toJson(WifiPoint.loadAll()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        new AsyncHttpClient().post(AdsApplication.getAppContext(), SERVER_URL, body, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        savePoints(content);
                        BaseApplication.setLastUploaded(System.currentTimeMillis());
                        BaseApplication.setUploadedOnNewServer(true);
                    }
                });
    }

    private static void savePoints(String content) {
        WifiPoint[] points = new Gson().fromJson(content, WifiPoint[].class);
        if (points != null) {
            WifiPoint.store(Arrays.asList(points));
        }
    }
}
