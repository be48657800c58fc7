/*
 * Sends a stored referrer id once to a remote endpoint by HTTP GET, tagged with a device
 * identifier. getDeviceId prefers the telephony device id and falls back to ANDROID_ID only when
 * that lookup throws. submitReferrer reads the id and two flags from ReferrerStore, builds the URL
 * from a string resource plus the id, and updates the flags when the asynchronous request
 * finishes.
 */
package com.mivavik.referrersdk;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class DeviceIdentifier {

    Context context;
    public DeviceIdentifier(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        // The fallback runs only inside the catch blocks, so a null returned by TelephonyManager
        // without an exception is returned as is.
        String deviceID = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = telephonyManager.getDeviceId();
        } catch (Exception e) {
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = getAndroidId(context);
            }
        } catch (Error e) {
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = getAndroidId(context);
            }
        }
        return deviceID;
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void submitReferrer() {
        final ReferrerStore store = ReferrerStore.getInstance(context);
        String url = store.getReferrerId();
        // Nothing is sent when no id is stored, when it was already sent, or while a request is
        // marked in flight, so at most one request runs at a time.
        if (!TextUtils.isEmpty(url) && !store.isReferrerSubmitted() && !store.isApiCalling()) {
            String deviceId = getDeviceId();
            String prefix = "";
            boolean isFacebook = false;
            try {
                // Example: "F_abc" gives prefix "F", so the id becomes "abc" and uses the first
                // base string; "abc" gives prefix "abc" and the whole id goes after the url base.
                prefix = url.split("_")[0];
                if (prefix.equalsIgnoreCase("F")) {
                    isFacebook = true;
                    url = url.substring(prefix.length() + 1);
                }
            } catch (Exception e) {

            }

            if (isFacebook) {
                url = context.getString(ResourceIds.Strings.domain_raju) + url;
            } else {
                url = context.getString(ResourceIds.Strings.url) + url;
            }

            if (!TextUtils.isEmpty(deviceId)) {
                // The device id is joined with "&", so it becomes a query parameter only if the
                // base plus id already contains a "?".
                url +=  ("&imei=" + deviceId);
            }
            // The flag is set before the request and cleared in both handlers, so calls made
            // meanwhile are skipped.
            store.setApiCalling(true);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // On success the id is cleared and marked submitted, so later calls send
                    // nothing.
                    store.setReferrerSubmitted(true);
                    store.setReferrerId("");
                    store.setApiCalling(false);
                }

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    // On failure the id and submitted flag are kept, so the next call tries again.
                    store.setApiCalling(false);
                }
            });
        }
    }
}
