/*
 * Opens the AUX screen from the home screen's aux button with a simulated speaker connected. It
 * checks that the speaker switches to mode 4 and the play icon follows the speaker's playing flag
 * through two taps. A new Speaker is created for each test method, because JUnit makes a fresh
 * instance per test.
 */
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
import speaker.Speaker;

/** The speaker's AUX input through its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AuxTest {
    private final Speaker speaker = Speaker.inRange();
    private MainActivity main;

    @Test
    public void auxSwitchesTheSpeakerAndItsIconFollowsPlayPause() {
        main = OnSpeaker.home();
        OnSpeaker.connect(speaker);
        AuxActivity aux = OnSpeaker.open(main, R.id.aux_btn, AuxActivity.class);
        ImageView play = aux.findViewById(R.id.aux_play_btn);
        // The icon is compared by its source drawable id. The play icon must show once the speaker
        // reports mode 4, before any tap.
        OnSpeaker.waitFor(() -> speaker.mode == 4
                && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.music_btn_play_sl);
        // Each tap must toggle the speaker's playing flag first, and then the icon changes to
        // match.
        OnSpeaker.tap(play);
        OnSpeaker.waitFor(() -> speaker.playing == 1);
        assertEquals(R.drawable.music_btn_pause_sl, shadowOf(play.getDrawable()).getCreatedFromResId());
        OnSpeaker.tap(play);
        OnSpeaker.waitFor(() -> speaker.playing == 0);
        assertEquals(R.drawable.music_btn_play_sl, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
