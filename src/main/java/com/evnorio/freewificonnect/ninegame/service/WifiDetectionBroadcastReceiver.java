/*
 * Shows a persistent status notification that describes the current wifi connection. onReceive
 * takes the NetworkInfo carried by a network broadcast and, when the status-icon preference is on,
 * rebuilds the notification with id 1. The static methods can also be called directly, and
 * cancelConnectionNotification removes the notification. The title combines the NetworkInfo state
 * with the name read by getConnectedSsid, so the two sources can disagree while a connection is
 * being set up.
 */
package com.evnorio.freewificonnect.ninegame.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.evnorio.freewificonnect.ninegame.MainActivity;
import com.evnorio.freewificonnect.ninegame.R;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;

public class WifiDetectionBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        // When the preference is off nothing is shown or cancelled, so an already posted
        // notification stays.
        if (AppPrefs.getInstance(context).isStatusIcon())
        {
            showConnectionNotification(context, ni);
        }
    }

    public static void showConnectionNotification(Context context, NetworkInfo ni)
    {
        boolean connected = false;
        if (ni != null)
        {

            Log.d("rec", "Type : " + ni.getType() + "State : " + ni.getState());


            // connected is true only for a wifi-type NetworkInfo in CONNECTING or CONNECTED. A
            // null info, other network types and the disconnect states all leave it false.
            if (ni.getType() == ConnectivityManager.TYPE_WIFI)
            {
                if ((ni.getState() == NetworkInfo.State.CONNECTING) || (ni.getState() == NetworkInfo.State.CONNECTED))
                {
                    connected = true;
                }
                else if (ni.getState() == NetworkInfo.State.DISCONNECTING)
                {

                }
                else if (ni.getState() == NetworkInfo.State.DISCONNECTED)
                {
                }
            }

        }

        String ssid = getConnectedSsid(context);

        // Request code 1, like notification id 1, keeps these pending intents apart from the
        // availability notification, which uses 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pendingIntentNotification = PendingIntent.getBroadcast(context, 1,
                new Intent(context, NotificationCancelledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        StringBuilder contentTextBuilder = new StringBuilder();
        // Example: a CONNECTING state while the supplicant has not reached CONNECTED or
        // OBTAINING_IPADDR gives a null name and the not-available text.
        if (!connected)
        {
            contentTextBuilder.append(context.getString(R.string.wifi_not_found));
        }
        else
        {
            if (TextUtils.isEmpty(ssid)) contentTextBuilder.append(context.getString(R.string.wifi_connection_not_available));
            else contentTextBuilder.append(ssid + " Connected");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTextBuilder.toString())
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingIntentNotification)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setAutoCancel(true);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            notification = builder.build();
        }
        else
        {
            notification = builder.getNotification();
        }

        notification.defaults = Notification.DEFAULT_VIBRATE;
        // Added after building, the ongoing flag keeps the notification from being swiped away.
        // Each call replaces the previous notification with the same id.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        NotificationManagerCompat.from(context).notify(1, notification);

    }

    public static void cancelConnectionNotification(Context context)
    {
        NotificationManagerCompat.from(context).cancel(1);

    }

    public static String getConnectedSsid(Context context)
    {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled())
        {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null)
            {
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                // Only these two detailed states count as connected here. Every other state, wifi
                // off or missing info returns null.
                if (detailedState == NetworkInfo.DetailedState.CONNECTED || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                {
                    // The quotes that getSSID wraps a name in are removed, so the title reads
                    // "Cafe Connected".
                    return connectionInfo.getSSID().replace("\"", "");
                }
            }

        }
        return null;
    }
}
