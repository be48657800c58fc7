/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.evnorio.freewificonnect.ninegame.wifi;

public interface WifiMarker {

}
