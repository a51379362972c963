package com.velmelix.hivi.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velmelix.hivi.base.AppContent;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.bluetooth.ConnectionManager;
import speaker.Speaker;

/** Test helper: the speaker connected through the app's own session, waits and touches. */
class OnSpeaker {
    /** Each test is a new process for the app: its singletons must not outlive the test. */
    static void forgetApp() {
        ReflectionHelpers.setStaticField(AppContent.class, "instance", null);
        ReflectionHelpers.setStaticField(ConnectionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    static void connect(Speaker speaker) throws InterruptedException {
        idle(0);
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> speaker.handshakeAnswered && speaker.connected());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the air and the main looper run until the condition holds, then a little longer. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(25);
        }
        idle(100);
        assertTrue(condition.getAsBoolean());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
