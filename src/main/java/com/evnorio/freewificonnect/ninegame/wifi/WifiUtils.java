/*
 * Static helpers between the Android WifiManager and the app's cached point lists. Some add and
 * enable open networks or forget saved ones by SSID. Others merge the scanned and downloaded lists
 * that DataCache holds under six fixed keys, into per-group or flat lists. The sleep helpers read
 * the sleep-on and sleep-off times from BaseApplication, switch Wi-Fi off inside that window, roll
 * both times forward once it ends, and arm alarms that broadcast SLEEP_ON and SLEEP_OFF.
 */
package com.evnorio.freewificonnect.ninegame.wifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.evnorio.freewificonnect.ninegame.BaseApplication;
import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.model.security.SecurityType;
import com.evnorio.freewificonnect.ninegame.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WifiUtils {
	/**
	 * Returns 0 without touching WifiManager when the point is not SECURITY_NONE. It returns -1
	 * when addNetwork rejects the configuration, and otherwise the new network id.
	 */
	public static int connectOpenNetwork(WifiManager wifiManager, WifiPoint wifiPoint) {

		int networkId = 0;

		WifiConfiguration conf = new WifiConfiguration();
		// The SSID is the point's getBssid() value wrapped in double quotes, the quoted form
		// WifiConfiguration uses for a plain-text name.
		conf.SSID = "\"".concat(wifiPoint.getBssid()).concat("\"");
		conf.hiddenSSID = true;
		conf.priority = 12245933;

		// Enum valueOf throws if the stored security string is not exactly a SecurityType constant
		// name.
		SecurityType secType = SecurityType.valueOf(wifiPoint.getSecurity());

		if ( secType == SecurityType.SECURITY_NONE) {
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

			networkId = wifiManager.addNetwork(conf);

			if (networkId != -1) {
				// Passing true disables the other saved networks, reconnect() asks the system to
				// join this one, and saving persists the entry.
				wifiManager.enableNetwork(networkId, true);
				wifiManager.reconnect();

				boolean configSaved = wifiManager.saveConfiguration();
				if (networkId != -1 && configSaved) {
					Logger.log("WiFiUtils", "# Change happen" + networkId);
				} else {
					Logger.log("WiFiUtils", "# Change NOT happen" + networkId);
				}
			}
		}

		return networkId;
	}

	/**
	 * Null yields false before valueOf is reached. Open points always pass, and secured points
	 * need non-empty capabilities.
	 */
	public static boolean isUsable(WifiPoint wifiPoint) {

		if (wifiPoint == null) {
			return false;
		}

		SecurityType secType = SecurityType.valueOf(wifiPoint.getSecurity());

		if (secType == SecurityType.SECURITY_NONE) {
			return true;
		} else {
			if (wifiPoint.getCapabilities() != null && !wifiPoint.getCapabilities().isEmpty()) {
				return true;
			}
		}

		return false;
	}

	public static boolean isWifiEnabled(Context context) {
		if (context != null) {
			return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
		}

		return false;
	}

	public static void setWifiEnabled(Context context, boolean enabled) {
		if (context != null) {
			((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
		}
	}

	/**
	 * Builds three new lists keyed open_wifi, shared_wifi and protected_wifi. Each holds the
	 * cached scanned points, then the downloaded ones, and a missing cache entry counts as empty.
	 * The cached lists are not changed, but the WifiPoint objects are shared.
	 */
	public static HashMap<String, List<WifiPoint>> getAllWifiGroups() {
		HashMap<String, List<WifiPoint>> allWifis = new HashMap<String, List<WifiPoint>>();
		List<WifiPoint> freeWifis = new ArrayList<WifiPoint>();
		List<WifiPoint> sharedWifis = new ArrayList<WifiPoint>();
		List<WifiPoint> securedWifis = new ArrayList<WifiPoint>();

		List<WifiPoint> freeScannedWifis = (List<WifiPoint>) DataCache.getInstance().get("free_scanned_wifi");
		List<WifiPoint> freeDownloadedWifis = (List<WifiPoint>) DataCache.getInstance().get("free_downloaded_wifi");

		if (freeScannedWifis != null) {
			freeWifis.addAll(freeScannedWifis);
		}
		if (freeDownloadedWifis != null) {
			freeWifis.addAll(freeDownloadedWifis);
		}

		allWifis.put("open_wifi", freeWifis);

		List<WifiPoint> sharedScannedWifis = (List<WifiPoint>) DataCache.getInstance().get("shared_scanned_wifi");
		List<WifiPoint> sharedDownloadedWifis = (List<WifiPoint>) DataCache.getInstance().get("shared_downloaded_wifi");

		if (sharedScannedWifis != null) {
			sharedWifis.addAll(sharedScannedWifis);
		}
		if (sharedDownloadedWifis != null) {
			sharedWifis.addAll(sharedDownloadedWifis);
		}

		allWifis.put("shared_wifi", sharedWifis);

		List<WifiPoint> securedScannedWifis = (List<WifiPoint>) DataCache.getInstance().get("secured_scanned_wifi");
		List<WifiPoint> securedDownloadedWifis = (List<WifiPoint>) DataCache.getInstance().get("secured_downloaded_wifi");

		if (securedScannedWifis != null) {
			securedWifis.addAll(securedScannedWifis);
		}
		if (securedDownloadedWifis != null) {
			securedWifis.addAll(securedDownloadedWifis);
		}

		allWifis.put("protected_wifi", securedWifis);

		return allWifis;
	}

	public static void forgetNetworksBySsid(Context context, String ssid) {

		if (context == null || ssid == null || ssid.trim().isEmpty()) {
			return;
		}

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();

		if (wifiConfigs != null) {
			for (WifiConfiguration wifiConfig : wifiConfigs) {
				// Saved SSIDs carry surrounding quotes, so they are stripped before comparing.
				// Every matching entry is handled, not just the first.
				if (wifiConfig.SSID != null && ssid.equals(wifiConfig.SSID.replace("\"", ""))) {
					// If the system refuses removal, the entry is disabled and dropped to priority
					// 0 instead.
					if (!wifiManager.removeNetwork(wifiConfig.networkId)) {
						wifiManager.disableNetwork(wifiConfig.networkId);

						wifiConfig.priority = 0;
						wifiManager.updateNetwork(wifiConfig);
					}

					wifiManager.saveConfiguration();
				}
			}
		}
	}
	
	/**
	 * Same merge as getAllWifiGroups, flattened into one list ordered free, shared, secured, with
	 * scanned before downloaded in each group.
	 */
	public static List<WifiPoint> getAllWifiList() {
        List<WifiPoint> allWifis = new ArrayList<WifiPoint>();

        List<WifiPoint> freeWifis = new ArrayList<WifiPoint>();
        List<WifiPoint> sharedWifis = new ArrayList<WifiPoint>();
        List<WifiPoint> securedWifis = new ArrayList<WifiPoint>();

        List<WifiPoint> freeScannedWifis = (List<WifiPoint>) DataCache.getInstance()
                .get("free_scanned_wifi");
        List<WifiPoint> freeDownloadedWifis = (List<WifiPoint>) DataCache.getInstance()
                .get("free_downloaded_wifi");

        if (freeScannedWifis != null) {
            freeWifis.addAll(freeScannedWifis);
        }
        if (freeDownloadedWifis != null) {
            freeWifis.addAll(freeDownloadedWifis);
        }

        allWifis.addAll(freeWifis);

        List<WifiPoint> sharedScannedWifis = (List<WifiPoint>) DataCache.getInstance()
                .get("shared_scanned_wifi");
        List<WifiPoint> sharedDownloadedWifis = (List<WifiPoint>) DataCache.getInstance()
                .get("shared_downloaded_wifi");

        if (sharedScannedWifis != null) {
            sharedWifis.addAll(sharedScannedWifis);
        }
        if (sharedDownloadedWifis != null) {
            sharedWifis.addAll(sharedDownloadedWifis);
        }

        allWifis.addAll(sharedWifis);

        List<WifiPoint> securedScannedWifis = (List<WifiPoint>) DataCache
                .getInstance().get("secured_scanned_wifi");
        List<WifiPoint> securedDownloadedWifis = (List<WifiPoint>) DataCache
                .getInstance().get("secured_downloaded_wifi");

        if (securedScannedWifis != null) {
            securedWifis.addAll(securedScannedWifis);
        }
        if (securedDownloadedWifis != null) {
            securedWifis.addAll(securedDownloadedWifis);
        }

        allWifis.addAll(securedWifis);

        return allWifis;
    }
	
	/**
	 * Arms two one-shot RTC_WAKEUP alarms at the stored times. Distinct request codes keep the two
	 * PendingIntents apart, and calling again replaces each earlier alarm rather than adding one.
	 */
	public static void scheduleSleepAlarms(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sleepIntent = PendingIntent.getBroadcast(context, 1000,
				new Intent("intent.action.SLEEP_ON"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, BaseApplication.getSleepOnTime(), sleepIntent);

		PendingIntent wakeupIntent = PendingIntent.getBroadcast(context, 1001,
				new Intent("intent.action.SLEEP_OFF"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, BaseApplication.getSleepOffTime(), wakeupIntent);
	}

	/**
	 * Acts only when sleep mode is enabled, then picks one of three cases from the current time.
	 * For example, with on at 23:00 Monday and off at 07:00 Tuesday, 22:00 Monday only sets
	 * alarms. At 02:00 Tuesday Wi-Fi goes off if enabled and sleep is marked active. At 08:00
	 * Tuesday both times roll forward.
	 */
	public static void updateSleepSchedule(Context context) {
		if (BaseApplication.isSleepModeEnabled()) {
			if (System.currentTimeMillis() < BaseApplication.getSleepOnTime()) {
				scheduleSleepAlarms(context);
			} else if (System.currentTimeMillis() >= BaseApplication.getSleepOnTime()
					&& System.currentTimeMillis() < BaseApplication.getSleepOffTime()) {
				// It's time for sleep.
				if (WifiUtils.isWifiEnabled(context)) {
					WifiUtils.setWifiEnabled(context, false);
				}

				BaseApplication.setSleepModeActivated(true);
				scheduleSleepAlarms(context);
			} else if (System.currentTimeMillis() >= BaseApplication.getSleepOffTime()) {
				// It's time for awake.
				BaseApplication.setSleepModeActivated(false);

				// Move Sleep On and Off to their next occurrence and set the alarms again.
				Date sleepOnDate = new Date(BaseApplication.getSleepOnTime());
				// The next sleep-on keeps the old hour and minute in local time on today's date
				// and moves to tomorrow once that moment has passed. At 08:00 Tuesday, 23:00
				// Tuesday is still ahead, so it stays.
				Date nextSleepOnDate = new Date();
				nextSleepOnDate.setHours(sleepOnDate.getHours());
				nextSleepOnDate.setMinutes(sleepOnDate.getMinutes());
				nextSleepOnDate.setSeconds(0);
				if (System.currentTimeMillis() > nextSleepOnDate.getTime()) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(nextSleepOnDate.getTime());
					cal.add(Calendar.DATE, 1);

					nextSleepOnDate = cal.getTime();
				}
				BaseApplication.setSleepOnTime(nextSleepOnDate.getTime());

				Date sleepOffDate = new Date(BaseApplication.getSleepOffTime());
				// Sleep-off starts on the new sleep-on date and moves a day later when it falls
				// before sleep-on. So 07:00 Tuesday becomes 07:00 Wednesday, while a 09:00 to
				// 17:00 window needs no shift.
				Date nextSleepOffDate = new Date(nextSleepOnDate.getTime());
				nextSleepOffDate.setHours(sleepOffDate.getHours());
				nextSleepOffDate.setMinutes(sleepOffDate.getMinutes());
				nextSleepOffDate.setSeconds(0);
				if (BaseApplication.getSleepOnTime() > nextSleepOffDate.getTime()) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(nextSleepOffDate.getTime());
					cal.add(Calendar.DATE, 1);

					nextSleepOffDate = cal.getTime();
				}

				BaseApplication.setSleepOffTime(nextSleepOffDate.getTime());

				// Alarms are re-armed only after both times are stored, because
				// scheduleSleepAlarms reads them back from BaseApplication.
				scheduleSleepAlarms(context);
			}
		}
	}

}
