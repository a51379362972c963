/*
 * Drives the SD card screen against a speaker holding eight card tracks and one stick track. setUp
 * opens home, connects, taps the SD button and waits until the app's music list holds the eighth
 * name, so every test starts with the whole list loaded. The tests read the screen through text
 * and row, tap rows and keys, and wait on the speaker's public fields. They then check the screen,
 * the EventBus log and the next started activity. tearDown closes everything setUp opened, after
 * each test.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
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
import org.robolectric.util.ReflectionHelpers;

import app.bluetooth.ConnectionManager;

import host.HostApp;
import speaker.Speaker;

/** The speaker's SD card: its screen against the speaker, and the card pulled out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SdCardPlayTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own speaker, which setUp
     * then fills.
     */
    private final Speaker speaker = Speaker.inRange();
    private MainActivity main;
    private SDCardplayActivity sd;

    /** Ends the screens and the connection this test opened, so none of them hears the next test. */
    @After
    public void tearDown() {
        OnSpeaker.closeAll();
    }

    @Before
    public void setUp() {
        // List index is the row position, while speaker.sdTrack counts from 1, so tapping row 5
        // plays track 6, Song 6.mp3.
        for (int i = 1; i <= 8; i++) {
            speaker.sdTracks.add("Song " + i + ".mp3");
        }
        speaker.usbTracks.add("Stick.mp3");
        main = OnSpeaker.home();
        OnSpeaker.connect(speaker);
        sd = OnSpeaker.open(main, R.id.sdcard_btn, SDCardplayActivity.class);
        // Index 7 is the last of the eight, so the rows read below come from the full list and not
        // one still being filled.
        OnSpeaker.waitFor(() -> "Song 8.mp3".equals(OnSpeaker.state().getMusicList().get(7).getName()));
    }

    /**
     * Returns a TextView's text of the SD screen as a String, so it compares with literal names
     * and times.
     */
    private String text(int id) {
        return ((TextView) sd.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerView only binds holders for rows it has laid out, so a far row is scrolled to and
     * the layout run by idle first. Without that, findViewHolderForAdapterPosition gives null.
     */
    private TextView row(int position) {
        RecyclerView list = sd.findViewById(R.id.music_playlist);
        list.scrollToPosition(position);
        OnSpeaker.idle();
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sdPlaysTheTappedTrackAndShowsItsNameTimeAndHighlight() {
        // The card screen puts the speaker in mode 2, and the first track is current and
        // highlighted before any tap.
        assertEquals(2, speaker.mode);
        assertEquals("Song 1.mp3", text(R.id.music_name));
        assertEquals(sd.getResources().getColor(R.color.select_play_item), row(0).getCurrentTextColor());

        // Row 5 makes the 1-based sdTrack 6 and shows 03:00 as its end time. Only the played row
        // keeps the highlight color, and its neighbour goes back to the item color.
        OnSpeaker.tap(row(5));
        OnSpeaker.waitFor(() -> speaker.sdTrack == 6);
        assertEquals("Song 6.mp3", text(R.id.music_name));
        assertEquals("03:00", text(R.id.play_endtime));
        assertEquals(sd.getResources().getColor(R.color.select_play_item), row(5).getCurrentTextColor());
        assertEquals(sd.getResources().getColor(R.color.item_color), row(6).getCurrentTextColor());

        // Next moves from track 6 to 7. Play then sets the speaker's playing field to 1 and swaps
        // the button to the pause icon, read from the resource the drawable was made from.
        OnSpeaker.tap(sd.findViewById(R.id.music_next));
        OnSpeaker.waitFor(() -> "Song 7.mp3".equals(text(R.id.music_name)));
        OnSpeaker.tap(sd.findViewById(R.id.music_play));
        OnSpeaker.waitFor(() -> speaker.playing == 1);
        assertEquals(R.drawable.music_btn_pause_sl,
                shadowOf(((ImageView) sd.findViewById(R.id.music_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTrackPastTheListedOnesPlaysWithoutAnErrorOnTheScreen() {
        // Song 9 is added after the app loaded eight names, and the speaker is set to track 8, so
        // next plays a track past every listed row. Any exception a subscriber threw would be
        // logged under the EventBus tag at error level, so the loop requires every such entry to
        // be below ERROR.
        speaker.sdTracks.add("Song 9.mp3");
        speaker.sdTrack = 8;
        OnSpeaker.tap(sd.findViewById(R.id.music_next));
        OnSpeaker.waitFor(() -> "Song 9.mp3".equals(text(R.id.music_name)));
        assertEquals(9, speaker.sdTrack);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void beforeTheSessionExistsTheScreenOpensAndBackLeadsHome() {
        // The session is saved, cleared only while the screen starts, and put back at once. This
        // keeps the no-session case to the opening, and tearDown still finds the session setUp
        // made.
        Object session = ReflectionHelpers.getField(ConnectionManager.getInstance(), "session");
        ReflectionHelpers.setField(ConnectionManager.getInstance(), "session", null);
        SDCardplayActivity early = OnSpeaker.open(SDCardplayActivity.class, new Intent(RuntimeEnvironment.getApplication(), SDCardplayActivity.class));
        ReflectionHelpers.setField(ConnectionManager.getInstance(), "session", session);
        // Back is handled (true), finishes the screen and starts home, even though the screen
        // opened with no session.
        assertTrue(early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(early.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingTheCardReturnsHome() {
        // The card is reported removed; the screen finishes, starts home, and the app's music list
        // ends empty.
        speaker.media(true, false);
        OnSpeaker.waitFor(() -> sd.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(sd).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, OnSpeaker.state().getMusicList().size());
    }
}
