package com.velmelix.hivi.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velmelix.hivi.base.AppContent;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.bluetooth.ConnectionManager;
import speaker.Speaker;

/** Test helper: the speaker in range and connected through the app's own session, and touches. */
class OnSpeaker {
    /** Each test is a new process for the app: its singletons must not outlive the test. */
    static void forgetApp() {
        ReflectionHelpers.setStaticField(AppContent.class, "instance", null);
        ReflectionHelpers.setStaticField(ConnectionManager.class, "instance", null);
    }

    static Speaker connect() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Speaker speaker = Speaker.inRange();
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> speaker.handshakeAnswered && speaker.connected());
        return speaker;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A press at (x, y) of the view, then a release at the same place. */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
