/*
 * Drives the USB screen against a speaker holding thirty stick tracks. setUp only fills the list;
 * tests call enter to open home, connect and tap the USB button, except those that need the stick
 * or the session missing first. The app loads the list in pages as the user scrolls, and rows not
 * yet loaded show the requesting text. Tests compare rows, keys, the play icon and the clock with
 * the speaker's fields and the commands it received. Pulling the stick and powering off both end
 * on home.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmelix.hivi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.bluetooth.ConnectionManager;
import app.bt.command.BtCommand;
import host.HostApp;
import speaker.Speaker;

/** The speaker's USB stick: the home button, the track list, the keys, the stick and the link lost. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class UsbPlayTest {
    private final Speaker speaker = Speaker.inRange();
    private MainActivity main;
    private USBPlayActivity usb;

    /** Ends the screens and the connection this test opened, so none of them hears the next test. */
    @After
    public void tearDown() {
        OnSpeaker.closeAll();
    }

    @Before
    public void setUp() {
        // Thirty tracks are more than the first page, so after enter index 10 is named while index
        // 20 still shows the requesting text.
        for (int i = 1; i <= 30; i++) {
            speaker.usbTracks.add("Track " + i + ".mp3");
        }
    }

    /**
     * Kept out of setUp so the tests on a missing stick or session can change the speaker or
     * manager before home opens. The wait on index 10 shows the first page has arrived.
     */
    private void enter() {
        main = OnSpeaker.home();
        OnSpeaker.connect(speaker);
        usb = OnSpeaker.open(main, R.id.usb_btn, USBPlayActivity.class);
        OnSpeaker.waitFor(() -> "Track 11.mp3".equals(OnSpeaker.state().getFileList().get(10).getName()));
    }

    private String text(int id) {
        return ((TextView) usb.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls so RecyclerView binds the row, and idles so layout runs; a row never laid out has no
     * holder and this would give null.
     */
    private TextView row(int position) {
        RecyclerView list = usb.findViewById(R.id.music_playlist);
        list.scrollToPosition(position);
        OnSpeaker.idle();
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads which drawable resource the play button's image was created from, through
     * Robolectric's shadow, since ImageView has no getter for it.
     */
    private int playIcon() {
        return shadowOf(((ImageView) usb.findViewById(R.id.music_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void usbListLoadsPageByPageAndTheTappedTrackPlays() {
        enter();
        // The USB screen puts the speaker in mode 1, with track 1 current, an end time of 03:00
        // and row 0 highlighted.
        assertEquals(1, speaker.mode);
        assertEquals("Track 1.mp3", text(R.id.music_name));
        assertEquals("03:00", text(R.id.play_endtime));
        assertEquals(usb.getResources().getColor(R.color.select_play_item), row(0).getCurrentTextColor());
        // The requesting text sits at index 20 until that page arrives.
        assertEquals(usb.getString(R.string.music_list_requesting), OnSpeaker.state().getFileList().get(20).getName());

        RecyclerView list = usb.findViewById(R.id.music_playlist);
        // Scrolling to the end makes the screen request the rest. The wait ends when index 29
        // holds Track 30.mp3, and the last BT_MUSIC_LIST command the speaker got carries 30 at
        // index 7.
        list.smoothScrollToPosition(29);
        OnSpeaker.waitFor(() -> "Track 30.mp3".equals(OnSpeaker.state().getFileList().get(29).getName()));
        assertEquals("Track 30.mp3", row(29).getText().toString());
        assertEquals(30, speaker.lastReceived(BtCommand.BT_MUSIC_LIST.ordinal())[7]);

        // Row 3 makes the 1-based usbTrack 4, and the highlight moves from row 0 to row 3.
        OnSpeaker.tap(row(3));
        OnSpeaker.waitFor(() -> "Track 4.mp3".equals(text(R.id.music_name)));
        assertEquals(4, speaker.usbTrack);
        assertEquals(usb.getResources().getColor(R.color.select_play_item), row(3).getCurrentTextColor());
        assertEquals(usb.getResources().getColor(R.color.item_color), row(0).getCurrentTextColor());
        // Five seconds of looper time move the bar by 5 and the start label with it. If elapsed is
        // 12, the bar reads 17 and the label 00:17. The literal 00: holds only while elapsed + 5
        // stays under 60.
        SeekBar progress = usb.findViewById(R.id.music_progress);
        int elapsed = progress.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(elapsed + 5, progress.getProgress());
        assertEquals(String.format("00:%02d", elapsed + 5), text(R.id.play_starttime));
    }

    @Test
    public void usbKeysReachTheSpeakerAndTheScreenFollowsIt() {
        enter();
        // The play icon shows after enter. Once a tap makes the speaker's playing field 1 and the
        // pause icon appears, 3 seconds of looper time leave the start time unchanged.
        assertEquals(R.drawable.music_btn_play_sl, playIcon());
        OnSpeaker.tap(usb.findViewById(R.id.music_play));
        OnSpeaker.waitFor(() -> speaker.playing == 1 && playIcon() == R.drawable.music_btn_pause_sl);
        String paused = text(R.id.play_starttime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, text(R.id.play_starttime));

        // Waiting on the shown name after each key keeps the second tap from reaching the speaker
        // before the first one is reflected, so next then previous ends on track 1.
        OnSpeaker.tap(usb.findViewById(R.id.music_next));
        OnSpeaker.waitFor(() -> "Track 2.mp3".equals(text(R.id.music_name)));
        OnSpeaker.tap(usb.findViewById(R.id.music_pre));
        OnSpeaker.waitFor(() -> "Track 1.mp3".equals(text(R.id.music_name)));
        assertEquals(1, speaker.usbTrack);

        // Each row pairs the repMode expected after a tap with the icon shown; the cycle runs 1,
        // 2, then back to 0.
        ImageView mode = usb.findViewById(R.id.music_mode);
        int[][] modes = {{1, R.drawable.music_btn_single_sl}, {2, R.drawable.music_btn_random_sl}, {0, R.drawable.music_btn_loop_sl}};
        for (int[] next : modes) {
            OnSpeaker.tap(mode);
            OnSpeaker.waitFor(() -> speaker.repMode == next[0]);
            assertEquals(next[1], shadowOf(mode.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aTrackPastTheListedOnesPlaysWithoutAnErrorOnTheScreen() {
        enter();
        // Track 31 is added after the list loaded and the speaker is set to track 30, so next
        // plays a track the app never listed. An error-level EventBus entry would mean a
        // subscriber threw while handling it.
        speaker.usbTracks.add("Track 31.mp3");
        speaker.usbTrack = 30;
        OnSpeaker.tap(usb.findViewById(R.id.music_next));
        OnSpeaker.waitFor(() -> "Track 31.mp3".equals(text(R.id.music_name)));
        assertEquals(31, speaker.usbTrack);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void beforeTheSessionExistsTheScreenOpensAndBackLeadsHome() {
        // enter is not called and no connection is made here, so the screen opens from a bare
        // intent with no session at all.
        ReflectionHelpers.setField(ConnectionManager.getInstance(), "session", null);
        usb = OnSpeaker.open(USBPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), USBPlayActivity.class));
        assertTrue(usb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(usb.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(usb).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAStickTheHomeButtonToastsAndAsksTheSpeaker() {
        // The stick is marked absent before home and the connection. The tap toasts, and the first
        // command the speaker receives after it is BT_DEVICE_STATUS.
        speaker.usb = false;
        main = OnSpeaker.home();
        OnSpeaker.connect(speaker);
        int asked = speaker.received.size();
        OnSpeaker.tap(main.findViewById(R.id.usb_btn));
        OnSpeaker.waitFor(() -> speaker.received.size() > asked);
        assertEquals("USB not inserted", ShadowToast.getTextOfLatestToast());
        assertEquals(BtCommand.BT_DEVICE_STATUS.ordinal(), speaker.received.get(asked)[0]);
        // Drains every started activity, since home may have started others, and checks none is
        // the USB screen.
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent().getClassName().endsWith("USBPlayActivity"));
        }
    }

    @Test
    public void pullingTheStickReturnsHome() {
        enter();
        // The stick is reported removed; the screen finishes, starts home, and the file list ends
        // empty.
        speaker.media(false, true);
        OnSpeaker.waitFor(() -> usb.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(usb).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, OnSpeaker.state().getFileList().size());
    }

    @Test
    public void losingTheSpeakerReturnsHome() {
        enter();
        // The link drops from the speaker's side; the screen finishes to home and the connected
        // flag is cleared.
        speaker.powerOff();
        OnSpeaker.waitFor(() -> usb.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(usb).getNextStartedActivity().getComponent().getClassName());
        assertFalse(OnSpeaker.state().getConnectedFlag());
    }
}
