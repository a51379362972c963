package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.hivi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApp;

/** The speaker's SD card: its screen against the speaker, and the card pulled out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SdCardPlayTest {
    private SpeakerHome home;
    private SDCardplayActivity sd;

    @Before
    public void setUp() {
        home = new SpeakerHome();
        for (int i = 1; i <= 8; i++) {
            home.speaker.sdTracks.add("Song " + i + ".mp3");
        }
        home.speaker.usbTracks.add("Stick.mp3");
        home.connect();
        home.tap(home.main.findViewById(R.id.sdcard_btn));
        sd = home.follow(home.main, SDCardplayActivity.class);
        SpeakerHome.waitFor(() -> "Song 8.mp3".equals(home.state().getMusicList().get(7).getName()));
    }

    private String text(int id) {
        return ((TextView) sd.findViewById(id)).getText().toString();
    }

    private TextView row(int position) {
        RecyclerView list = sd.findViewById(R.id.music_playlist);
        list.scrollToPosition(position);
        SpeakerHome.idle();
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sdPlaysTheTappedTrackAndShowsItsNameTimeAndHighlight() {
        assertEquals(2, home.speaker.mode);
        assertEquals("Song 1.mp3", text(R.id.music_name));
        assertEquals(sd.getResources().getColor(R.color.select_play_item), row(0).getCurrentTextColor());

        home.tap(row(5));
        SpeakerHome.waitFor(() -> home.speaker.sdTrack == 6);
        assertEquals("Song 6.mp3", text(R.id.music_name));
        assertEquals("03:00", text(R.id.play_endtime));
        assertEquals(sd.getResources().getColor(R.color.select_play_item), row(5).getCurrentTextColor());
        assertEquals(sd.getResources().getColor(R.color.item_color), row(6).getCurrentTextColor());

        home.tap(sd.findViewById(R.id.music_next));
        SpeakerHome.waitFor(() -> "Song 7.mp3".equals(text(R.id.music_name)));
        home.tap(sd.findViewById(R.id.music_play));
        SpeakerHome.waitFor(() -> home.speaker.playing == 1);
        assertEquals(R.drawable.music_btn_pause_sl,
                shadowOf(((ImageView) sd.findViewById(R.id.music_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullingTheCardReturnsHome() {
        home.speaker.media(true, false);
        SpeakerHome.waitFor(() -> sd.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(sd).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, home.state().getMusicList().size());
    }
}
