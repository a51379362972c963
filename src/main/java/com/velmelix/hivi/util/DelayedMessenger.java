/*
 * A Handler bound to the main looper, so the callback handles every message on the UI thread
 * whichever thread built it.
 */
package com.velmelix.hivi.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread that hands its messages to the given callback.
 */
public class DelayedMessenger extends Handler {
    public DelayedMessenger(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
