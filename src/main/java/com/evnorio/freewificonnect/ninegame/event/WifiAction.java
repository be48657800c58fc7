/*
 * Two Wi-Fi actions a caller can name: a download or a refresh.
 */
package com.evnorio.freewificonnect.ninegame.event;

public enum WifiAction {
    DOWNLOAD_WIFI, REFRESH
}
