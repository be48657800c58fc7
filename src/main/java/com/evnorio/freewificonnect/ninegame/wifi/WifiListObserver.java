package com.evnorio.freewificonnect.ninegame.wifi;

import com.evnorio.freewificonnect.ninegame.model.WifiPoint;

import java.util.List;

/**
 * Receives list updates. Bulk callbacks carry the wifi list and the marker list together, so both
 * stay in step.
 */
public interface WifiListObserver {

	void onItemChanged(WifiPoint wifiPoint);
	void onItemMoved(int fromPosition, int toPosition);
	void onListsRemoved(List<WifiPoint> wifiList, List<WifiPoint> markerList);
	void onListsAdded(List<WifiPoint> wifiList, List<WifiPoint> markerList);
	void onListsReplaced(List<WifiPoint> wifiList, List<WifiPoint> markerList);
	
}
