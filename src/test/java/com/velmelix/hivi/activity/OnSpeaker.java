package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bluetooth.ConnectionManager;
import speaker.Speaker;

/** Test helper: the speaker in range and connected through the app's own session, and touches. */
class OnSpeaker {
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Ends the screens the test opened, so none of them outlives it. */
    static void closeAll() {
        for (ActivityController<?> controller : screens) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        screens.clear();
    }

    static Speaker connect() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Speaker speaker = Speaker.inRange();
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> speaker.handshakeAnswered && speaker.connected());
        return speaker;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app's home screen, started as the launcher does, with the speaker connected. */
    static MainActivity home() {
        return start(MainActivity.class, null).get();
    }

    /** Taps a menu button and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = start(screen, next).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A press at (x, y) of the view, then a release at the same place. */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
