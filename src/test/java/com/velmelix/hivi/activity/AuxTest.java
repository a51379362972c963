package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.velmelix.hivi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApp;

/** The speaker's AUX input through its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AuxTest {
    private final SpeakerHome home = new SpeakerHome();

    @Test
    public void auxSwitchesTheSpeakerAndItsIconFollowsPlayPause() {
        home.connect();
        home.tap(home.main.findViewById(R.id.aux_btn));
        AuxActivity aux = home.follow(home.main, AuxActivity.class);
        ImageView play = aux.findViewById(R.id.aux_play_btn);
        SpeakerHome.waitFor(() -> home.speaker.mode == 4
                && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.music_btn_play_sl);
        home.tap(play);
        SpeakerHome.waitFor(() -> home.speaker.playing == 1);
        assertEquals(R.drawable.music_btn_pause_sl, shadowOf(play.getDrawable()).getCreatedFromResId());
        home.tap(play);
        SpeakerHome.waitFor(() -> home.speaker.playing == 0);
        assertEquals(R.drawable.music_btn_play_sl, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
