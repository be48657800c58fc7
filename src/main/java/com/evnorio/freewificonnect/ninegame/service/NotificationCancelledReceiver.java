/*
 * When its broadcast arrives, it calls BaseApplication.updateLastNotificationSwiped() first and
 * then starts WifiConnectService, so the service runs after that update is made.
 */
package com.evnorio.freewificonnect.ninegame.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnorio.freewificonnect.ninegame.BaseApplication;

public class NotificationCancelledReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication.updateLastNotificationSwiped();
        Intent i = new Intent(context, WifiConnectService.class);
        context.startService(i);
    }

}
