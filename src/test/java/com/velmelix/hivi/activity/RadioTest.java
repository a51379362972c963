/*
 * Tests the FM radio screen against a simulated Speaker set up with stored channels, stations on
 * air and a current frequency. setUp connects, opens RadioActivity from the home screen and waits
 * for speaker mode 3 with 90.0 shown. The asserts tie the units together: channel 9620 shows as
 * 96.2, and fmFreq 900 as 90.0. Scanning must replace the stored channels with the on-air ones and
 * clear the grid while it runs.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmelix.hivi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import host.HostApp;
import speaker.Speaker;

/** The speaker's FM radio through its screen: tuning, stepping, the auto-scan and the channel grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class RadioTest {
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh speaker with empty
     * lists.
     */
    private final Speaker speaker = Speaker.inRange();
    private MainActivity main;
    private RadioActivity radio;

    /** Ends the screens and the connection this test opened, so none of them hears the next test. */
    @After
    public void tearDown() {
        OnSpeaker.closeAll();
    }

    @Before
    public void setUp() {
        // Four stored channels and three stations on air, so a scan can be seen replacing one list
        // with the other.
        speaker.fmChannels.addAll(Arrays.asList(8750, 9000, 9620, 10500));
        speaker.fmOnAir.addAll(Arrays.asList(8800, 9500, 10120));
        speaker.fmFreq = 900;
        main = OnSpeaker.home();
        OnSpeaker.connect(speaker);
        radio = enter();
    }

    private RadioActivity enter() {
        RadioActivity screen = OnSpeaker.open(main, R.id.radio_btn, RadioActivity.class);
        // Waits for both the speaker's mode 3 and the screen showing 90.0.
        OnSpeaker.waitFor(() -> speaker.mode == 3 && "90.0".equals(frequency(screen)));
        return screen;
    }

    private static String frequency(RadioActivity screen) {
        return ((TextView) screen.findViewById(R.id.fm_point)).getText().toString();
    }

    private String slot(RadioActivity screen, int i) {
        RecyclerView grid = screen.findViewById(R.id.fm_channel_list);
        // Idle first so any rebinding of the grid has run before the slot is read.
        OnSpeaker.idle();
        return ((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_channel_point)).getText().toString();
    }

    private AlertDialog scan() {
        // The scan must show a dialog, set fmSearching to 1 on the speaker and blank the first ten
        // slots.
        OnSpeaker.tap(radio.findViewById(R.id.radio_scanbtn));
        OnSpeaker.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, speaker.fmSearching);
        for (int i = 0; i < 10; i++) {
            assertEquals("", slot(radio, i));
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void radioScansStoresTunesAndSteps() {
        // Before the scan, slot 2 shows the third stored channel, 9620 as 96.2.
        assertEquals("96.2", slot(radio, 2));
        AlertDialog progress = scan();
        OnSpeaker.waitFor(() -> !progress.isShowing());
        // After the scan the stored list equals the on-air list, and slot 3 is empty since only
        // three were found.
        assertEquals(Arrays.asList(8800, 9500, 10120), speaker.fmChannels);
        assertEquals("88.0", slot(radio, 0));
        assertEquals("101.2", slot(radio, 2));
        assertEquals("", slot(radio, 3));

        // Tapping slot 1 tunes to 95.0; the side buttons then step between found stations, to
        // 101.2 and back to 95.0.
        OnSpeaker.tap(((RecyclerView) radio.findViewById(R.id.fm_channel_list)).findViewHolderForAdapterPosition(1).itemView);
        OnSpeaker.waitFor(() -> "95.0".equals(frequency(radio)));
        OnSpeaker.tap(radio.findViewById(R.id.radio_rightbtn));
        OnSpeaker.waitFor(() -> "101.2".equals(frequency(radio)));
        OnSpeaker.tap(radio.findViewById(R.id.radio_leftbtn));
        OnSpeaker.waitFor(() -> "95.0".equals(frequency(radio)));

        SeekBar slider = radio.findViewById(R.id.fm_radio);
        // Slider progress 200 must set the speaker to 1075, shown as 107.5, and the slider must
        // stay at 200 after the speaker answers.
        radio.onProgressChanged(slider, 200, true);
        radio.onStopTrackingTouch(slider);
        OnSpeaker.waitFor(() -> speaker.fmFreq == 1075);
        assertEquals("107.5", frequency(radio));
        assertEquals(200, slider.getProgress());

        // Play must set playing 1 on the speaker and switch the button to the pause drawable.
        OnSpeaker.tap(radio.findViewById(R.id.fm_play_btn));
        OnSpeaker.waitFor(() -> speaker.playing == 1);
        assertEquals(R.drawable.music_btn_pause_sl,
                shadowOf(((ImageView) radio.findViewById(R.id.fm_play_btn)).getDrawable()).getCreatedFromResId());

        // fmFreq goes back to 900 so enter() can wait for 90.0 again; the reopened screen must
        // load the three scanned channels from DeviceState.
        speaker.fmFreq = 900;
        radio.finish();
        RadioActivity again = enter();
        assertEquals(3, OnSpeaker.state().getFmChannels().size());
        assertEquals("101.2", slot(again, 2));
        assertEquals("", slot(again, 3));
    }

    @Test
    public void theScanCanBeStopped() {
        AlertDialog progress = scan();
        // The dialog's negative button stops the scan: fmSearching returns to 0, the dialog closes
        // and slot 0 shows 88.0.
        assertTrue(progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        OnSpeaker.waitFor(() -> speaker.fmSearching == 0);
        assertFalse(progress.isShowing());
        assertEquals("88.0", slot(radio, 0));
    }
}
