package com.evnorio.freewificonnect.ninegame.util;

import android.content.Context;
import android.text.TextUtils;

import com.b.ads.AdManager;

import java.util.Random;

public class LaunchHelper {

    /**
     * Returns one entry of the "_"-separated ad flag that differs from the last one used, or the
     * last one again when every entry equals it.
     * Persistence happens only when shouldProceed is true. If isRandom isn't "1", the stored value
     * is returned unchanged.
     */
    public static String nextRotatingId(Context context, boolean shouldProceed) {

        int randomNumber;
          AppPrefs appPrefs = AppPrefs.getInstance(context);
        String last = appPrefs.getRandom();
        try {
            if (appPrefs.getIsRandom().equalsIgnoreCase("1") ) {

                String network[] = appPrefs.getAdFlag().split("_");
                int length  = network.length;
                Logger.log("length",length+"");
                // A single entry leaves nothing to rotate, so it is used directly. An empty ad
                // flag also gives one empty entry.
                if(length != 1) {
                    if(shouldProceed){
                        appPrefs.setOneAd(false);
                    }
                    // pick an entry that differs from the last one used, if any does
                    boolean anyOther = false;
                    for (String entry : network)
                        anyOther |= !entry.equalsIgnoreCase(last);
                    do {
                        randomNumber = new Random().nextInt(length);
                        Logger.log("randomNumber", "" + randomNumber);

                        Logger.log("lastValue",last+"");

                        // An empty last value means there is no earlier choice, so the first draw
                        // is taken.
                        if (TextUtils.isEmpty(last))
                            last = network[randomNumber];
                        else if (anyOther && last.equalsIgnoreCase(network[randomNumber]))
                            continue;
                        else
                            last = network[randomNumber];
                        break;
                    } while (true);
                }else{

                    last = network[0];
                    if(shouldProceed){
                        appPrefs.setOneAd(true);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception falls back to AdManager.FB_CODE. The fallback is still persisted when
            // shouldProceed is true.
            last = AdManager.FB_CODE;
        }
        Logger.log("lastValue final",last+"");
        if(shouldProceed)
            appPrefs.setRandom(last);

        return last;


    }

    /**
     * True only if the installer name contains "com.android.vending". A null installer or any
     * thrown error gives false.
     */
    public static boolean isInstalledFromPlayStore(Context context) {
        boolean flag = false;
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            Logger.log("installer: ",installer+"");

            if (!TextUtils.isEmpty(installer) && installer.contains("com.android.vending")) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Throwable e) {
        }
        return flag;
    }
}
