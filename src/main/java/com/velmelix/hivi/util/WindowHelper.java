/*
 * Applies the window setting that every screen shares.
 */
package com.velmelix.hivi.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

public class WindowHelper {
    /**
     * Shared window look of every screen, applied from BaseActivity.onCreate: a black status bar.
     */
    public static void setupWindow(Activity activity) {
        // setStatusBarColor exists only from API 21, so older versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
