/*
 * Robolectric tests drive the lamp screen, the lamp presets screen and the shake screen against a
 * simulated Speaker connected through OnSpeaker. They check both what the speaker receives and
 * what the screens show back. Most tests start from the home screen, connect, then tap or touch
 * views and poll with OnSpeaker.waitFor until the speaker's fields match. Expected colour channels
 * are the full value scaled by the brightness seekbar's progress over 255 and truncated to int.
 * The repeat test also spends real time, because the hold helper sleeps as well as advancing the
 * main looper.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.velmelix.hivi.R;
import com.velmelix.hivi.view.MenuViewItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.bt.command.BtCommand;
import speaker.Speaker;

/** The lamp colour, light scenes, lamp presets and shake screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.HostApp.class)
public class LampShakeTest {
    @After
    public void tearDown() {
        // Destroys every screen and disconnects every speaker registered through OnSpeaker,
        // waiting until both sides report the link down; without it the next test could inherit a
        // live connection.
        OnSpeaker.closeAll();
    }

    @Test
    public void theLampMenuOpensTheColourAndSceneTabs() {
        // Opening through the home screen's lamp_menu button uses the intent the app itself
        // builds, rather than building LampActivity directly.
        LampActivity lamp = OnSpeaker.open(OnSpeaker.home(), R.id.lamp_menu, LampActivity.class);
        ViewPager pages = lamp.findViewById(R.id.light_vp);
        assertEquals(2, pages.getAdapter().getCount());
        ((RadioGroup) lamp.findViewById(R.id.lb_lamp_title_group)).check(R.id.light_rb_right);
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void colourWheelButtonsBrightnessAndSwitchReachTheLampAndAreKept() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        LampActivity lamp = OnSpeaker.open(home, R.id.lamp_menu, LampActivity.class);
        SeekBar bright = lamp.findViewById(R.id.lb_lamp_bright_seekbar);
        ImageView wheel = lamp.findViewById(R.id.imageView4);
        // The wheel's own bitmap is decoded so the test knows the expected colour at a point; x is
        // the middle column and y the last row, so a 400-pixel-wide reel gives x = 200.
        Bitmap reel = BitmapFactory.decodeResource(lamp.getResources(), R.mipmap.lb_colorreel);
        int x = reel.getWidth() / 2, y = reel.getHeight() - 1;
        int pixel = reel.getPixel(x, y);
        OnSpeaker.touch(wheel, x, y);
        // k is brightness as a fraction: progress 128 gives k ≈ 0.502, so a red of 200 must reach
        // the speaker as (int) (200 * 0.502) = 100.
        float k = bright.getProgress() / 255f;
        // Only red and blue are compared for the wheel touch; green is left unchecked here.
        OnSpeaker.waitFor(() -> speaker.rgbw[0] == (int) (Color.red(pixel) * k) && speaker.rgbw[2] == (int) (Color.blue(pixel) * k));

        lamp.findViewById(R.id.lamp_redbtn).performClick();
        lamp.findViewById(R.id.bright_max).performClick();
        // The level is read after bright_max is clicked, so the expected red follows whatever
        // progress that button set; at 255 the red channel is 255 and green must be 0.
        int level = bright.getProgress();
        OnSpeaker.waitFor(() -> speaker.rgbw[0] == (int) (255 * (level / 255f)) && speaker.rgbw[1] == 0);
        // The colour switch must turn the lamp off, seen as lampOn 0 on the speaker.
        lamp.findViewById(R.id.lb_color_sw).performClick();
        OnSpeaker.waitFor(() -> speaker.lampOn == 0);

        // A fresh LampActivity showing the same progress proves the brightness is stored, not held
        // only by the first screen instance.
        LampActivity again = OnSpeaker.open(home, R.id.lamp_menu, LampActivity.class);
        assertEquals(level, ((SeekBar) again.findViewById(R.id.lb_lamp_bright_seekbar)).getProgress());
    }

    @Test
    public void theYellowAndGreenButtonsSendTheirColour() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        LampActivity lamp = OnSpeaker.open(home, R.id.lamp_menu, LampActivity.class);
        float k = ((SeekBar) lamp.findViewById(R.id.lb_lamp_bright_seekbar)).getProgress() / 255f;
        lamp.findViewById(R.id.lamp_yellowbtn).performClick();
        // Yellow is expected as full red and green with no blue, each scaled by k.
        OnSpeaker.waitFor(() -> speaker.rgbw[0] == (int) (255 * k) && speaker.rgbw[1] == (int) (255 * k) && speaker.rgbw[2] == 0);
        lamp.findViewById(R.id.lamp_greenbtn).performClick();
        // Green is expected as 141, 202 and 30 before scaling, so at k = 1 the speaker gets
        // exactly those values.
        OnSpeaker.waitFor(() -> speaker.rgbw[0] == (int) (141 * k) && speaker.rgbw[1] == (int) (202 * k) && speaker.rgbw[2] == (int) (30 * k));
    }

    @Test
    public void theColourWhereTheFingerLiftsReachesTheLamp() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        LampActivity lamp = OnSpeaker.open(home, R.id.lamp_menu, LampActivity.class);
        ImageView wheel = lamp.findViewById(R.id.imageView4);
        Bitmap reel = BitmapFactory.decodeResource(lamp.getResources(), R.mipmap.lb_colorreel);
        // lifted is the pixel three quarters across the middle row; the assert guarantees the
        // press point a quarter across has another colour, so the test can tell which point was
        // used.
        int y = reel.getHeight() / 2, lifted = reel.getPixel(reel.getWidth() * 3 / 4, y);
        assertTrue(reel.getPixel(reel.getWidth() / 4, y) != lifted);
        // Down at one point and up at another, with the expectation built from the lifted pixel,
        // shows the colour sent is taken where the finger lifts.
        OnSpeaker.touch(wheel, reel.getWidth() / 4, y, MotionEvent.ACTION_DOWN);
        OnSpeaker.touch(wheel, reel.getWidth() * 3 / 4, y, MotionEvent.ACTION_UP);
        float k = ((SeekBar) lamp.findViewById(R.id.lb_lamp_bright_seekbar)).getProgress() / 255f;
        OnSpeaker.waitFor(() -> speaker.rgbw[0] == (int) (Color.red(lifted) * k) && speaker.rgbw[1] == (int) (Color.green(lifted) * k)
                && speaker.rgbw[2] == (int) (Color.blue(lifted) * k));
    }

    @Test
    public void sceneButtonsSendTheirSceneAndTheIconsFollowTheSpeaker() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        LampActivity lamp = OnSpeaker.open(home, R.id.lamp_menu, LampActivity.class);
        // scene_run must set scene 2 on the speaker and scene_switch scene 0.
        lamp.findViewById(R.id.scene_run).performClick();
        OnSpeaker.waitFor(() -> speaker.lampScene == 2);
        lamp.findViewById(R.id.scene_switch).performClick();
        OnSpeaker.waitFor(() -> speaker.lampScene == 0);
        // The speaker itself reports scene mode 4; the flash icon must then switch to its selected
        // drawable, so the screen follows the speaker and not only its own clicks.
        speaker.send(BtCommand.BT_SCENE_MODE.ordinal(), 4);
        ImageView flash = lamp.findViewById(R.id.scene_flash);
        OnSpeaker.waitFor(() -> shadowOf(flash.getDrawable()).getCreatedFromResId() == R.mipmap.light_scene_flash_select);
    }

    @Test
    public void lampPresetsSendTheirSceneTurnOffFollowTheSpeakerAndGoBack() {
        OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        // Rhythm starts at 1 so that the second touch on the same item can be seen turning it to
        // 0.
        speaker.rhythm = 1;
        // Started directly with no intent, not through the lamp screen.
        LampPresetsActivity presets = OnSpeaker.start(LampPresetsActivity.class, null).get();
        MenuViewItem ocean = presets.findViewById(R.id.menu_view_ocean);
        // The first touch on ocean sends scene 4; touching the same item again turns rhythm off.
        OnSpeaker.touch(ocean, ocean.getWidth() / 2f, ocean.getHeight() / 2f);
        OnSpeaker.waitFor(() -> speaker.lampScene == 4);
        OnSpeaker.touch(ocean, ocean.getWidth() / 2f, ocean.getHeight() / 2f);
        OnSpeaker.waitFor(() -> speaker.rhythm == 0);
        speaker.send(BtCommand.BT_SCENE_MODE.ordinal(), 5);
        MenuViewItem sunset = presets.findViewById(R.id.menu_view_sunset);
        OnSpeaker.waitFor(() -> lit(sunset));
        // The back key must start LampActivity, not just finish the presets screen.
        presets.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LampActivity.class.getName(), shadowOf(presets).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHeldItemWithRepeatStopsRepeatingOnAnyRelease() {
        // No speaker is connected: only the item's own touch and repeat timing is under test.
        LampPresetsActivity presets = OnSpeaker.start(LampPresetsActivity.class, null).get();
        MenuViewItem ocean = presets.findViewById(R.id.menu_view_ocean);
        AtomicInteger repeats = new AtomicInteger();
        // The listener counts repeat callbacks only; press and click are ignored.
        ocean.configure(new MenuViewItem.ItemListener() {
            public void onItemPress() {}

            public void onItemClick(String tag) {}

            public void onItemRepeat(String tag) {
                repeats.incrementAndGet();
            }
        }, 20, "3", true);
        float x = ocean.getWidth() / 2f, y = ocean.getHeight() / 2f;
        // released 1550 ms after the press, just before the repeat was due
        OnSpeaker.touch(ocean, x, y, MotionEvent.ACTION_DOWN);
        // The 1550 ms here and the 1700 ms below fall either side of when the first repeat fires,
        // so the first press must give none and the second at least one.
        hold(1550);
        OnSpeaker.touch(ocean, x, y, MotionEvent.ACTION_UP);
        // A further 300 ms gives a pending repeat the chance to fire had the release not cancelled
        // it.
        hold(300);
        assertEquals(0, repeats.get());
        // held until it repeats, then lifted off the item
        OnSpeaker.touch(ocean, x, y, MotionEvent.ACTION_DOWN);
        hold(1700);
        assertTrue(repeats.get() > 0);
        // Releasing at (-1, -1), outside the item, must still stop the repeats.
        OnSpeaker.touch(ocean, -1, -1, MotionEvent.ACTION_UP);
        // The 50 ms lets a repeat already running finish before the count is sampled; the next 300
        // ms must add none.
        hold(50);
        int released = repeats.get();
        hold(300);
        assertEquals(released, repeats.get());
    }

    /** Lets the given time pass on the main looper, then as much real time for the repeat timer. */
    private static void hold(long millis) {
        // Looper time goes first, then the same span of real sleep; an interrupt becomes an
        // AssertionError so the test fails instead of going on with less time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean lit(MenuViewItem item) {
        // Selected means the drawable holds the very bitmap in the item's private pressedBitmap
        // field, read by reflection; the check is by reference, not by pixels.
        return ((BitmapDrawable) item.getDrawable()).getBitmap() == ReflectionHelpers.getField(item, "pressedBitmap");
    }

    @Test
    public void lampPresetsOpenOnTheSceneTheSpeakerReported() {
        OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        // Scene 6 is reported before the presets screen exists, and idle lets the app record it,
        // so the screen must light green from the stored state when it opens.
        speaker.send(BtCommand.BT_SCENE_MODE.ordinal(), 6);
        OnSpeaker.idle();

        LampPresetsActivity presets = OnSpeaker.open(LampPresetsActivity.class, null);

        assertTrue(lit(presets.findViewById(R.id.menu_view_green)));
        assertFalse(lit(presets.findViewById(R.id.menu_view_rainbow)));
    }

    @Test
    public void aShakeSendsTheChosenActionAndTheChoiceIsKept() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        // The shadow SensorManager is given an accelerometer so the shake screen has one to listen
        // on.
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // bt_menu on the home screen must start the shake screen; the captured intent is then used
        // to start it.
        home.findViewById(R.id.bt_menu).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ActivityController<ShakeAcitivity> screen = OnSpeaker.start(ShakeAcitivity.class, next);
        screen.get().findViewById(R.id.shake_light_bt).performClick();
        // One reading of 20 on x and 9.8 on z goes to every registered listener; with
        // shake_light_bt chosen the speaker must get shake 2.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 0, 9.8f}).build());
        OnSpeaker.waitFor(() -> speaker.shake == 2);
        // The shake must also vibrate with the pattern 200, 200.
        assertArrayEquals(new long[]{200, 200}, shadowOf((Vibrator) screen.get().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // The privacy title must open WebActivity.
        screen.get().findViewById(R.id.privacy_title).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // The screen is destroyed through its own controller; a new instance with shake_light_bt
        // checked proves the choice was kept.
        screen.pause().stop().destroy();
        ShakeAcitivity again = OnSpeaker.start(ShakeAcitivity.class, null).get();
        assertTrue(((RadioButton) again.findViewById(R.id.shake_light_bt)).isChecked());
    }
}
