package com.mivavik.referrersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the store's INSTALL_REFERRER broadcast: stores the referrer and sends it.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReferrerStore.getInstance(context).setReferrerId(intent.getStringExtra("referrer"));
        new DeviceIdentifier(context).submitReferrer();
    }
}
