/*
 * Static helper shared by the activity tests. It starts screens through Robolectric and remembers
 * each controller, and it connects simulated Speakers through the app's own ConnectionManager
 * session. It also runs the main looper, and real time, until a condition holds. Both lists are
 * static, so every test must call closeAll in an @After, or screens and connections carry into the
 * next test. The usual order is home(), then connect(), then open or tap, then waitFor.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.settings.DeviceState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bluetooth.ConnectionManager;
import speaker.Speaker;

/** Test helper shared by the tests: the app's screens, the speaker connected through the app's own session, waits and touches. */
public class OnSpeaker {
    /**
     * Every controller start created, kept so closeAll can destroy the ones still alive.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Speakers connected through connect, kept so closeAll can disconnect them.
     */
    private static final List<Speaker> speakers = new ArrayList<>();

    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Starts the screen and lets the main looper run what it posted. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = start(screen, intent).get();
        idle();
        return activity;
    }

    /** Ends the screens and the connections the test opened (and those of the given speakers), so none outlives it. */
    public static void closeAll(Speaker... others) {
        for (ActivityController<?> controller : screens) {
            // Screens the test already destroyed itself, as the shake test does, are skipped.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        screens.clear();
        // Speakers connected some other way can be passed in, so they are disconnected too.
        speakers.addAll(Arrays.asList(others));
        for (Speaker speaker : speakers) {
            if (speaker.connected()) {
                // The disconnect goes through the app's single session; the wait needs both the
                // speaker and the app's DeviceState flag to show the link down.
                ConnectionManager.getInstance().getSession().disconnect();
                waitFor(() -> !speaker.connected() && !state().getConnectedFlag());
            }
        }
        speakers.clear();
    }

    /** The app's home screen, started as the launcher does. */
    public static MainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent gives the home screen the same intent the launcher
        // would.
        return open(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static DeviceState state() {
        // Read live from the app's singleton on each call, so it reflects the current link.
        return AppContent.getInstance().deviceState;
    }

    public static Speaker connect() {
        return connect(Speaker.inRange());
    }

    /** Connects the speaker (its fields set first) through the app's session and lets the first queries settle. */
    public static Speaker connect(Speaker speaker) {
        // Pending home-screen work runs before connecting.
        idle();
        // Recorded before connecting, so closeAll disconnects it even if the wait below fails.
        speakers.add(speaker);
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> speaker.handshakeAnswered && speaker.connected() && state().getConnectedFlag());
        // Two seconds of looper time only, with no real sleep, for the app's first queries and
        // their answers to be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return speaker;
    }

    /** Taps a button and starts the screen it asks for. */
    public static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        tap(from.findViewById(button));
        return follow(from, screen);
    }

    /** Opens the screen the given one last started, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next;
        // Started intents are drained in order, and ones for other components are consumed and
        // skipped; running out means the screen was never asked for.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return open(screen, next);
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " did not open " + screen.getSimpleName());
    }

    /** The list's item at the position, the list laid out on a tall screen first. */
    public static View item(RecyclerView list, int position) {
        // Measured and laid out at 1080 by 4000 pixels so the list binds its rows; a position
        // beyond what fits in that height has no view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(View view) {
        // performClick returns true only if a click listener ran, so a tap on a dead view fails
        // here.
        assertTrue(view.performClick());
        idle();
    }

    public static void idle() {
        // Runs only tasks already due; the looper clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass until the condition holds: the speaker answers over the air, and the link
     * starts its handshake on a timer thread (real time, so a bounded real wait).
     */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds, each of 10 ms real sleep and 25 ms looper time, so at most about 10 s
        // real and 25 s looper time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // A last 200 ms of looper time lets follow-up work settle, and the condition must still
        // hold afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(condition.getAsBoolean());
    }

    /** A press at (x, y) of the view, then a release at the same place; or the given motions there. */
    public static void touch(View view, float x, float y, int... actions) {
        long now = SystemClock.uptimeMillis();
        // With no actions given, a down then an up at the same point.
        int[] motions = actions.length > 0 ? actions : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < motions.length; i++) {
            // Every event shares the down time now and is 50 ms after the one before it, so a tap
            // ends at now + 50; no meta state is set.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, motions[i], x, y, 0));
        }
    }
}
