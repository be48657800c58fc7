/*
 * A serializable Wi-Fi network record with a small store on the device. The whole list is written
 * with Java serialization to one file in the app's files folder and is read back in full by every
 * lookup. loadAll and store lock the class, so the read-modify-write in store does not interleave
 * with another store or loadAll. Identity is the bssid field, and compareTo ranks connected or
 * connecting points first, then the stronger signal, then the lower score.
 */
package com.evnorio.freewificonnect.ninegame.model;

import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.evnorio.freewificonnect.ninegame.AdsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiPoint implements Serializable, Comparable {

    private static final String STORE_FILE = "wifi_points";
    /**
     * Kilometres; findNearby divides the metres from Location.distanceBetween by 1000 before it
     * compares.
     */
    private static final double NEARBY_RADIUS_KM = 5;

    private String displayName;
    private String ssid;
    private String bssid;
    /**
     * Distance in km when findNearby sets it; compareQuality falls back to it when this point's
     * signal level is 0.
     */
    private double score;
    private String address;
    private String security;
    private String ipAddress;
    private String vendor;
    private int signalLevel;
    private NetworkInfo.State state;
    /**
     * Boxed so that null means no position; findNearby skips any point that lacks either
     * coordinate.
     */
    private Double latitude;
    private Double longitude;
    private String capabilities;
    private Boolean saved;
    private boolean autoConnect;
    private int priority;

    public WifiPoint() {
    }

    public WifiPoint(String ssid) {
        this.ssid = ssid;
    }

    /**
     * The stored point whose getSsid() is s, or null.
     */
    public static WifiPoint fromSsid(String s) {
        // Reads the whole file on each call and returns the first match; a null s matches nothing.
        for (WifiPoint point : loadAll()) {
            if (s != null && s.equals(point.getSsid()))
                return point;
        }
        return null;
    }

    /**
     * The stored points within NEARBY_RADIUS_KM of the given place, each with its score set to its
     * distance in km.
     */
    public static List<WifiPoint> findNearby(double latitude, double longitude) {
        List<WifiPoint> nearby = new ArrayList<>();
        // One slot that distanceBetween fills with metres, reused for every point: 3200 m gives
        // 3.2 km, which is inside the radius, and a score of 3.2.
        float[] distance = new float[1];
        for (WifiPoint point : loadAll()) {
            if (point.latitude != null && point.longitude != null) {
                Location.distanceBetween(latitude, longitude, point.latitude, point.longitude, distance);
                if (distance[0] / 1000 <= NEARBY_RADIUS_KM) {
                    point.score = distance[0] / 1000;
                    nearby.add(point);
                }
            }
        }
        return nearby;
    }

    /**
     * Every point stored on the device, in the app's files folder.
     */
    @SuppressWarnings("unchecked")
    public static synchronized List<WifiPoint> loadAll() {
        if (storeFile().exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(storeFile()))) {
                return (List<WifiPoint>) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    private static File storeFile() {
        return new File(AdsApplication.getAppContext().getFilesDir(), STORE_FILE);
    }

    /**
     * Saves the points in the store, each in place of an equal one, with one read and one write.
     */
    public static synchronized void store(List<WifiPoint> points) {
        // loadAll runs under the same reentrant class lock, so the read and the write form one
        // locked step.
        List<WifiPoint> all = loadAll();
        for (WifiPoint point : points) {
            // Calling remove and then add replaces an equal point and moves it to the end: storing
            // A' equal to A into [A, B] gives [B, A']. A point with a null bssid matches nothing
            // and is appended.
            all.remove(point);
            all.add(point);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile()))) {
            out.writeObject(all);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public Boolean getSaved() {
        return saved;
    }

    public void setSaved(Boolean saved) {
        this.saved = saved;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAddress() {
        return address;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getVendor() {
        return vendor;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public NetworkInfo.State getState() {
        return state;
    }

    public void setState(NetworkInfo.State state) {
        this.state = state;
    }

    /**
     * Saves this point in the store, in place of an equal one.
     */
    public void save() {
        store(Collections.singletonList(this));
    }

    public double getScore() {
        return this.score;
    }

    @Override
    public boolean equals(Object obj) {
        // WifiPoints are equal only when this bssid is non-null and equals the other's, so a point
        // with a null bssid equals no WifiPoint, itself included.
        if (obj instanceof WifiPoint)
            return bssid != null ? bssid.equals(((WifiPoint) obj).getBssid()) : false;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return bssid != null ? bssid.hashCode() : super.hashCode();
    }

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException when the argument is not a WifiPoint.
        return this.compareQuality((WifiPoint) obj);
    }

    /**
     * A negative result ranks this first. A connected or connecting this comes first, then a
     * connected or connecting other. Otherwise, if this level is non-zero,
     * compareSignalLevel(other, this) puts the stronger signal first (this -50, other -70 gives a
     * negative result). If this level is 0, the lower score ranks first, and anything else gives
     * 0.
     */
    public int compareQuality(WifiPoint other) {
        int out = 0;
        if (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state)
            out = -99999;
        else if (NetworkInfo.State.CONNECTED == other.getState() || NetworkInfo.State.CONNECTING == other.getState())
            out = 99999;
        else if (this.getSignalLevel() != 0)
            out = WifiManager.compareSignalLevel(other.getSignalLevel(), this.signalLevel);
        else if (this.score > other.getScore())
            out = 99999;
        else if (other.getScore() > this.score)
            out = -99999;
        return out;
    }

    public void setAutoConnect(boolean value) {
        this.autoConnect = value;
    }

    public boolean isAutoConnect() {
        return this.autoConnect;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
