/*
 * A WifiPoint that a sticky-headers list can also show as a header.
 */
package com.evnorio.freewificonnect.ninegame.model;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public class ExtendedWifiPoint extends WifiPoint implements StickyHeader {
}
