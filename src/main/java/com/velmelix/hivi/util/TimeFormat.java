/*
 * Formats second and millisecond counts as zero-padded minutes and seconds.
 */
package com.velmelix.hivi.util;

import java.util.Locale;

public class TimeFormat {
    /**
     * Seconds as "mm:ss" (the speaker's USB/SD play times).
     */
    public static String format(int seconds) {
        // 125 gives "02:05". Minutes are not capped, so 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds as "mm:ss" (the phone's MediaPlayer positions).
     */
    public static String formatMillis(int millis) {
        // Milliseconds are truncated to whole seconds: 1999 gives "00:01".
        return format(millis / 1000);
    }
}
