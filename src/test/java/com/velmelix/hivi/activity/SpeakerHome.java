package com.velmelix.hivi.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.settings.DeviceState;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.bluetooth.ConnectionManager;
import speaker.Speaker;

/** Test helper: the app's start (HostApp, home screen) with the speaker in range, and its screens. */
class SpeakerHome {
    final Speaker speaker = Speaker.inRange();
    MainActivity main;

    DeviceState state() {
        return AppContent.getInstance().deviceState;
    }

    /** Opens the home screen and connects to the speaker. */
    SpeakerHome connect() {
        main = open(MainActivity.class, null);
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> state().getConnectedFlag() && speaker.handshakeAnswered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return this;
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen the given one last started, as Android would. */
    <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return open(screen, next);
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " did not open " + screen.getSimpleName());
    }

    void tap(View view) {
        assertTrue(view.performClick());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass until the condition holds: the speaker answers over the air, and the link
     * starts its handshake on a timer thread (real time).
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(condition.getAsBoolean());
    }
}
