/*
 * Kinds of Wi-Fi security; the tasks compare against SECURITY_NONE to find open networks.
 */
package com.evnorio.freewificonnect.ninegame.model.security;

public enum SecurityType {
    SECURITY_WEP, SECURITY_WPA, SECURITY_WPA2, SECURITY_EAP, SECURITY_NONE
}
