/*
 * Drives the EQ screens against a simulated speaker. On EqActivity it tests the volume dial, a
 * custom band and reset, then opens EqPresetsActivity. It tests picking, storing, editing,
 * renaming and deleting presets, with stored presets read back through DataSupport. Screens are
 * started through OnSpeaker, usually before connecting, so values reach an open screen. The dial's
 * number is read from the text last drawn on a legacy shadow canvas. tearDown closes every screen
 * so later tests see none of these.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velmelix.hivi.R;
import com.velmelix.hivi.view.EQVolumeView;
import com.velmelix.hivi.view.VerticalSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import com.velmelix.hivi.base.DatabaseEntity;

import org.litepal.crud.DataSupport;

import java.util.List;

import app.bluetooth.ConnectionManager;
import speaker.Speaker;

/** The EQ screen group (EqActivity, EqPresetsActivity, CustomEqAcitivity): modes, bands, the volume dial and stored presets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.HostApp.class)
public class EqPresetScreensTest {
    @After
    public void tearDown() {
        OnSpeaker.closeAll();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void bandsResetAndTheVolumeDialReachTheSpeakerThenPresetsOpen() {
        // The screen opens before the speaker connects, so the dial must update from the values
        // that arrive later.
        EqActivity activity = OnSpeaker.start(EqActivity.class, null).get();
        Speaker speaker = Speaker.inRange();
        speaker.volume = 9;
        speaker.mute = 1;
        OnSpeaker.connect(speaker);
        EQVolumeView dial = activity.findViewById(R.id.set_vol);
        // Muted at connection, so the dial draws an empty string instead of a number.
        assertEquals("", dialText(dial)); // muted: no number on the dial
        speaker.mute = 0; // unmuted at the speaker; the app asks again
        // The speaker does not push its unmute, so the app re-asks and the dial must then show 9.
        ConnectionManager.getInstance().getSession().requestMuteStatus();
        OnSpeaker.waitFor(() -> "9".equals(dialText(dial)));
        // a drag along the ring, up and left of its centre: step 5
        double angle = Math.toRadians(230);
        float r = dial.getHeight() * 0.4f, c = dial.getHeight() / 2f;
        OnSpeaker.touch(dial, c + r * (float) Math.cos(angle), c + r * (float) Math.sin(angle),
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
        OnSpeaker.waitFor(() -> speaker.volume == 5);
        assertEquals("5", dialText(dial));
        // on to the top of the ring, drawn around (width/2, width/2): step 7
        float middle = dial.getWidth() / 2f;
        // 1.25r is half the height, so y = width/2 − height/2, which is 0 on a square view. That
        // is the top of the ring, where step 7 is expected.
        OnSpeaker.touch(dial, middle, middle - r * 1.25f, MotionEvent.ACTION_MOVE);
        OnSpeaker.waitFor(() -> speaker.volume == 7);

        VerticalSeekBar third = activity.findViewById(R.id.eq_seekbar3);
        // A touch at a quarter of the bar's height sets band three to 18 while the others stay 12.
        // The mode becomes 255 (0xFF, custom bands).
        OnSpeaker.touch(third, third.getWidth() / 2f, third.getHeight() / 4f);
        OnSpeaker.waitFor(() -> speaker.eqMode == 255);
        assertArrayEquals(new int[]{12, 12, 18, 12, 12, 12, 12, 12}, speaker.eqBands);

        activity.findViewById(R.id.eqreset_btn).performClick();
        // Reset must bring the moved band back to 12 on the speaker.
        OnSpeaker.waitFor(() -> speaker.eqBands[2] == 12);
        OnSpeaker.open(activity, R.id.eqpreset_btn, EqPresetsActivity.class);
    }

    @Test
    public void pickingAPresetSendsItHighlightsItAndIsKept() {
        ActivityController<EqPresetsActivity> screen = OnSpeaker.start(EqPresetsActivity.class, null);
        EqPresetsActivity activity = screen.get();
        Speaker speaker = OnSpeaker.connect();
        // With nothing stored the list holds six entries.
        assertEquals(6, activity.presets.size());
        tile(activity, 1).performClick();
        OnSpeaker.waitFor(() -> speaker.eqMode == 4);
        assertEquals(1, activity.selectedIndex);
        // After the screen is destroyed, a new EqPresetsActivity must still highlight entry 1, so
        // the choice is kept beyond the activity.
        screen.pause().stop().destroy();
        assertEquals(1, OnSpeaker.start(EqPresetsActivity.class, null).get().selectedIndex);
    }

    @Test
    public void aNewCustomPresetReachesTheSpeakerAndIsStoredUnderTheOfferedName() {
        // Extras "id" 0 and "size" 6 start the editor for a new preset, and the test expects it
        // stored as "PRESETS 6".
        Intent intent = new Intent().putExtra("id", 0).putExtra("size", 6);
        CustomEqAcitivity custom = OnSpeaker.start(CustomEqAcitivity.class, intent).get();
        Speaker speaker = OnSpeaker.connect();
        VerticalSeekBar first = custom.findViewById(R.id.eq_seekbar1);
        OnSpeaker.touch(first, first.getWidth() / 2f, first.getHeight() / 4f);
        OnSpeaker.waitFor(() -> speaker.eqBands[0] == 18);
        custom.findViewById(R.id.custom_eq_save).performClick();
        OnSpeaker.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        OnSpeaker.idle();

        EqPresetsActivity presets = OnSpeaker.start(EqPresetsActivity.class, null).get();
        assertEquals(7, presets.presets.size());
        // Each list entry holds its DatabaseEntity under "data". The new preset sits at index 5,
        // the list grows from 6 to 7, and it becomes the selection.
        DatabaseEntity stored = (DatabaseEntity) presets.presets.get(5).get("data");
        assertEquals("PRESETS 6", stored.getName());
        assertEquals(18, stored.getSeek1());
        assertEquals(5, presets.selectedIndex);
    }

    @Test
    public void editingAStoredPresetKeepsTheBandsNotMoved() {
        DatabaseEntity mine = new DatabaseEntity("Mine", 5, 6, 7, 8, 9, 10, 11, 13);
        mine.save();
        Intent intent = new Intent().putExtra("id", mine.getId()).putExtra("size", 7);
        CustomEqAcitivity custom = OnSpeaker.start(CustomEqAcitivity.class, intent).get();
        VerticalSeekBar first = custom.findViewById(R.id.eq_seekbar1);
        OnSpeaker.touch(first, first.getWidth() / 2f, first.getHeight() / 4f);
        custom.findViewById(R.id.custom_eq_save).performClick();
        OnSpeaker.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        OnSpeaker.idle();
        // Only band one was touched, so it becomes 18 and the other seven keep their stored
        // values.
        assertArrayEquals(new int[]{18, 6, 7, 8, 9, 10, 11, 13}, DataSupport.find(DatabaseEntity.class, mine.getId()).getSeeks());
    }

    @Test
    public void renameStoresTheNameAndDeleteRemovesExactlyThatPreset() {
        new DatabaseEntity("A", 1, 2, 3, 4, 5, 6, 7, 8).save();
        new DatabaseEntity("B", 8, 7, 6, 5, 4, 3, 2, 1).save();
        EqPresetsActivity activity = OnSpeaker.start(EqPresetsActivity.class, null).get();
        // Stored presets follow from index 5 in save order, so tile 5 is "A" and tile 6 is "B".
        tile(activity, 5).performLongClick();
        activity.popupView.findViewById(R.id.eq_rename).performClick();
        OnSpeaker.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText("Party");
        dialog.findViewById(R.id.confirm).performClick();
        tile(activity, 6).performLongClick();
        activity.popupView.findViewById(R.id.eq_delete).performClick();

        List<DatabaseEntity> stored = DataSupport.findAll(DatabaseEntity.class);
        assertEquals(1, stored.size());
        assertEquals("Party", stored.get(0).getName());
        // Two stored presets made eight entries, and deleting "B" leaves seven.
        assertEquals(7, activity.presets.size());
    }

    /** The text the round volume control draws (the number, or nothing when muted). */
    private static String dialText(EQVolumeView dial) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888));
        dial.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
    }

    /**
     * Returns the clickable tile view inside the list item at the given position.
     */
    private static android.view.View tile(EqPresetsActivity activity, int position) {
        return OnSpeaker.item(activity.findViewById(R.id.eq_list), position).findViewById(R.id.eq_list_item);
    }
}
