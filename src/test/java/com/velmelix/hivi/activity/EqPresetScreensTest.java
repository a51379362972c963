package com.velmelix.hivi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velmelix.hivi.activity.OnSpeaker.idle;
import static com.velmelix.hivi.activity.OnSpeaker.touch;
import static com.velmelix.hivi.activity.OnSpeaker.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.settings.PresetTables;
import com.velmelix.hivi.view.EQVolumeView;
import com.velmelix.hivi.view.VerticalSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.HashMap;
import java.util.Map;

import app.bluetooth.ConnectionManager;
import app.bt.command.BtCommand;
import host.HostApp;
import speaker.Speaker;

/** Jobs of the EQ screen group (issue 10) as a run opens it: EqActivity, its presets grid, the custom preset editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class EqPresetScreensTest {
    private static final int[] FLAT = {12, 12, 12, 12, 12, 12, 12, 12};
    private static final Map<Activity, ActivityController<?>> running = new HashMap<>();
    private Speaker speaker;

    @Before
    public void setUp() {
        running.clear();
        speaker = Speaker.inRange();
        idle(50);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : running.values()) {
            screen.pause().stop().destroy();
        }
        OnSpeaker.forgetApp();
    }

    private void connect() throws InterruptedException {
        OnSpeaker.connect(speaker);
        waitFor(() -> speaker.lastReceived(BtCommand.BT_EQ_MODE.ordinal()) != null);
    }

    /** Drags a band slider to the value and lets go. */
    private static void slide(Activity screen, int id, int value) {
        VerticalSeekBar bar = screen.findViewById(id);
        float y = (bar.getMax() - value + 0.5f) * bar.getHeight() / bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, 5, y);
        touch(bar, MotionEvent.ACTION_UP, 5, y);
    }

    private static int[] sliders(Activity screen) {
        int[] ids = {R.id.eq_seekbar1, R.id.eq_seekbar2, R.id.eq_seekbar3, R.id.eq_seekbar4,
                R.id.eq_seekbar5, R.id.eq_seekbar6, R.id.eq_seekbar7, R.id.eq_seekbar8};
        int[] values = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = ((VerticalSeekBar) screen.findViewById(ids[i])).getProgress();
        }
        return values;
    }

    /** The text the round volume control draws (the number, or nothing when muted). */
    private static String dialText(EQVolumeView dial) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888));
        dial.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        running.put(controller.get(), controller);
        idle(100);
        return controller.get();
    }

    /** The back key, then the screen goes away as Android would take it down. */
    private static void leave(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        running.remove(screen).pause().stop().destroy();
        idle(100);
    }

    private static EqPresetsActivity openPresets(EqActivity eq) {
        eq.findViewById(R.id.eqpreset_btn).performClick();
        return next(eq, EqPresetsActivity.class);
    }

    private static View item(Activity presets, int position) {
        RecyclerView grid = presets.findViewById(R.id.eq_list);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tile's picture, the part that takes taps and long presses. */
    private static ImageView tile(Activity presets, int position) {
        return item(presets, position).findViewById(R.id.eq_list_item);
    }

    private static int image(Activity presets, int position) {
        return shadowOf(tile(presets, position).getDrawable()).getCreatedFromResId();
    }

    private static String label(Activity presets, int position) {
        return ((TextView) item(presets, position).findViewById(R.id.eq_list_item_tv)).getText().toString();
    }

    private static int count(Activity presets) {
        return ((RecyclerView) presets.findViewById(R.id.eq_list)).getAdapter().getItemCount();
    }

    /** The name dialog: types the name (none leaves the field empty) and confirms. */
    private static void nameDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
        idle(100);
    }

    /** Makes a custom preset from the grid's last tile with band 8 at the level; returns the grid it leads back to. */
    private EqPresetsActivity saveCustom(EqPresetsActivity presets, int band8, String name) throws Exception {
        tile(presets, count(presets) - 1).performClick();
        CustomEqAcitivity custom = next(presets, CustomEqAcitivity.class);
        slide(custom, R.id.eq_seekbar8, band8);
        waitFor(() -> speaker.eqBands[7] == band8);
        custom.findViewById(R.id.custom_eq_save).performClick();
        idle(100);
        nameDialog(name);
        return next(custom, EqPresetsActivity.class);
    }

    /** Follows the screen's own startActivity to the next screen. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    @Test
    public void eqScreenSendsBandsResetAndVolumeAndOpensPresets() throws Exception {
        speaker.volume = 9;
        speaker.mute = 1;
        EqActivity eq = open(EqActivity.class, null);
        assertArrayEquals(FLAT, sliders(eq));
        connect();
        EQVolumeView dial = eq.findViewById(R.id.set_vol);
        assertEquals("", dialText(dial)); // muted: no number on the dial
        speaker.mute = 0; // unmuted at the speaker; the app asks again
        ConnectionManager.getInstance().getSession().requestMuteStatus();
        waitFor(() -> "9".equals(dialText(dial)));

        slide(eq, R.id.eq_seekbar3, 20);
        waitFor(() -> speaker.eqMode == 255);
        assertArrayEquals(new int[]{12, 12, 20, 12, 12, 12, 12, 12}, speaker.eqBands);
        assertArrayEquals(new int[]{12, 12, 20, 12, 12, 12, 12, 12}, sliders(open(EqActivity.class, null)));

        eq.findViewById(R.id.eqreset_btn).performClick();
        waitFor(() -> speaker.eqBands[2] == 12);
        assertArrayEquals(FLAT, speaker.eqBands);
        assertArrayEquals(FLAT, sliders(eq));

        // a drag along the ring, up and left of its centre: step 5
        double angle = Math.toRadians(230);
        float r = dial.getHeight() * 0.4f, c = dial.getHeight() / 2f;
        touch(dial, MotionEvent.ACTION_DOWN, c + r * (float) Math.cos(angle), c + r * (float) Math.sin(angle));
        touch(dial, MotionEvent.ACTION_MOVE, c + r * (float) Math.cos(angle), c + r * (float) Math.sin(angle));
        waitFor(() -> speaker.volume == 5);
        assertEquals("5", dialText(dial));

        eq.findViewById(R.id.eqpreset_btn).performClick();
        assertEquals(6, count(next(eq, EqPresetsActivity.class)));
    }

    @Test
    public void aPickedPresetReachesTheSpeakerAndStaysChosen() throws Exception {
        EqActivity eq = open(EqActivity.class, null);
        connect();
        EqPresetsActivity presets = openPresets(eq);
        assertEquals(R.mipmap.eq_preset_2, image(presets, 1));
        tile(presets, 1).performClick();
        waitFor(() -> speaker.eqMode == 4);
        idle(100);
        running.get(presets).pause().stop().restart().resume(); // home key, then back to the app
        idle(100);
        assertEquals(R.mipmap.eq_preset_2_on, image(presets, 1));
        assertEquals(R.mipmap.eq_preset_1, image(presets, 0));
        leave(presets);

        eq = open(EqActivity.class, null);
        assertArrayEquals(PresetTables.presetOne, sliders(eq));
        presets = openPresets(eq);
        assertEquals(R.mipmap.eq_preset_2_on, image(presets, 1));
        assertEquals(R.mipmap.eq_preset_1, image(presets, 0));
    }

    @Test
    public void aCustomPresetIsSentResetSavedUnderTheOfferedNameAndSurvivesARestart() throws Exception {
        EqActivity eq = open(EqActivity.class, null);
        connect();
        EqPresetsActivity presets = openPresets(eq);
        tile(presets, 5).performClick();
        CustomEqAcitivity custom = next(presets, CustomEqAcitivity.class);
        slide(custom, R.id.eq_seekbar2, 20);
        waitFor(() -> speaker.eqBands[1] == 20 && speaker.eqMode == 255);
        custom.findViewById(R.id.custom_eq_reset).performClick();
        waitFor(() -> speaker.eqBands[1] == 12);
        assertArrayEquals(FLAT, sliders(custom));
        slide(custom, R.id.eq_seekbar8, 3);
        waitFor(() -> speaker.eqBands[7] == 3);
        custom.findViewById(R.id.custom_eq_save).performClick();
        idle(100);
        nameDialog("");

        presets = next(custom, EqPresetsActivity.class);
        assertEquals(7, count(presets));
        assertEquals("PRESETS 6", label(presets, 5));
        assertEquals(R.mipmap.scene_custom_on, image(presets, 5));
        leave(presets);

        speaker.eqBands = FLAT.clone();
        presets = openPresets(open(EqActivity.class, null));
        assertEquals("PRESETS 6", label(presets, 5));
        tile(presets, 0).performClick(); // the saved preset is still the chosen one: choose another first
        tile(presets, 5).performClick();
        waitFor(() -> speaker.eqBands[7] == 3);
        assertArrayEquals(new int[]{12, 12, 12, 12, 12, 12, 12, 3}, speaker.eqBands);
    }

    @Test
    public void aCustomPresetIsRenamedAndDeletedInStorage() throws Exception {
        EqActivity eq = open(EqActivity.class, null);
        connect();
        EqPresetsActivity presets = saveCustom(openPresets(eq), 5, "Rock");
        presets = saveCustom(presets, 9, "Jazz");
        assertEquals("Jazz", label(presets, 6));

        tile(presets, 5).performLongClick();
        View menu = shadowOf(presets.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.eq_rename).performClick();
        idle(100);
        nameDialog("Party");
        assertEquals("Party", label(presets, 5));
        tile(presets, 5).performClick();
        tile(presets, 0).performClick(); // tiles redrawn in the grid's recycled holders
        idle(500);
        for (int i = 0; i < 5; i++) {
            assertFalse(tile(presets, i).performLongClick()); // built-in presets have no menu
        }

        tile(presets, 6).performLongClick();
        shadowOf(presets.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.eq_delete).performClick();
        idle(500);
        assertEquals(7, count(presets));
        assertEquals(R.mipmap.scene_customize, image(presets, 6));
        leave(presets);

        presets = openPresets(open(EqActivity.class, null));
        assertEquals(7, count(presets));
        assertEquals("Party", label(presets, 5));
        tile(presets, 5).performClick();
        waitFor(() -> speaker.eqBands[7] == 5);
    }
}
