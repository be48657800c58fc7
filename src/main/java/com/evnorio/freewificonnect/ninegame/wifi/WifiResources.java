/*
 * Maps scan capability strings to a SecurityType and looks up app resources by id or name through
 * the context from AdsApplication.
 */
package com.evnorio.freewificonnect.ninegame.wifi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evnorio.freewificonnect.ninegame.AdsApplication;
import com.evnorio.freewificonnect.ninegame.model.security.SecurityType;

public class WifiResources{
	public static SecurityType securityOf(String capabilities) {
		SecurityType security = SecurityType.SECURITY_NONE;
		if (capabilities.contains("WEP")) {
			security = SecurityType.SECURITY_WEP;
		} else if (capabilities.contains("WPA2")) {
			security = SecurityType.SECURITY_WPA2;
		} else if (capabilities.contains("WPA")) {
			security = SecurityType.SECURITY_WPA;
		} else if (capabilities.contains("EAP")) {
			security = SecurityType.SECURITY_EAP;
		}

		return security;
	}
	
	public static String resourceNameOf(int resourceId) {
		Context ctx = AdsApplication.getAppContext();
		return ctx.getResources().getResourceEntryName(resourceId);
	}
	
	public static Drawable getDrawableByName(String name) {
		Drawable drawable = null;
		try {
			Context ctx = AdsApplication.getAppContext();
			// An unknown name gives identifier 0, getDrawable then throws, and the empty catch
			// turns that into a null return.
			drawable = ctx.getResources().getDrawable(ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName()));
		} catch (Exception e) {

		}
	
		return drawable;
	
	}
	
}
