/*
 * Answers two Android queries: a meta-data string from the app's own manifest, and whether device
 * location is switched on.
 */
package com.velmelix.hivi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class SystemUtil {
    public static String getMetaData(Context context, String metaName) {
        String metaData = null;
        // A null context or an empty name returns null without touching the package manager;
        // missing meta-data or a missing key also gives null.
        if (!(context == null || TextUtils.isEmpty(metaName))) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai.metaData != null) {
                        metaData = ai.metaData.getString(metaName);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // From KitKat on, any location mode other than off counts as enabled, and an
                // unreadable setting counts as off.
                if (Settings.Secure.getInt(context.getContentResolver(), "location_mode") == Settings.Secure.LOCATION_MODE_OFF) {
                    return false;
                }
                return true;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Before KitKat, location counts as on when the allowed-providers list is non-empty.
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed"));
        }
    }
}
