/*
 * Holds what is needed to connect to one configured network: its SSID, password, security value
 * and network ID.
 */
package com.evnorio.freewificonnect.ninegame.model;

public class ConnectParams {
    private String ssid;
    private String password;
    private String security;
    private int networkId;

    /**
     * Only the SSID and network ID come from the caller; security starts as the string "0" and the
     * password as null until the setters change them.
     */
    public ConnectParams(String ssid, int networkId) {
        this.setSsid(ssid);
        this.setSecurity("0");
        this.setNetworkId(networkId);
        this.setPassword(null);
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * @return Network ID of the configured network.
     */
    public int getNetworkId() {
        return networkId;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setNetworkId(int id) {
        this.networkId = id;
    }
}
