package com.velmelix.hivi.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.settings.DeviceState;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bluetooth.ConnectionManager;
import speaker.Speaker;

/** Test helper: the app's start (HostApp, home screen) with the speaker in range, and its screens. */
class SpeakerHome {
    final Speaker speaker;
    MainActivity main;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    SpeakerHome() {
        // Robolectric gives each test a new Application but keeps the app's statics: begin as a
        // fresh process would, with this run's AppContent and an event bus no earlier screen is on
        try {
            Field app = AppContent.class.getDeclaredField("instance");
            app.setAccessible(true);
            app.set(null, RuntimeEnvironment.getApplication());
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        speaker = Speaker.inRange();
    }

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
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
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

    /** Lets time pass until the condition holds (the speaker answers over the air; the app's link starts its handshake on a timer thread). */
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

    /** Ends the screens this run opened, so none of them hears the next run. */
    void close() {
        for (ActivityController<?> controller : screens) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }
}
