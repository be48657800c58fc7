/*
 * Starts WifiConnectService when its broadcast arrives, then re-evaluates the sleep schedule,
 * which may switch Wi-Fi off or re-arm alarms.
 */
package com.evnorio.freewificonnect.ninegame.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnorio.freewificonnect.ninegame.wifi.WifiUtils;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, WifiConnectService.class));
		WifiUtils.updateSleepSchedule(context);

	}
}
