/*
 * Tests the volume, microphone and EQ tabs of LbEqActivity against a simulated speaker. Dials and
 * seek bars are driven by OnSpeaker.touch, and the test waits for the speaker or the shared
 * AppContent device state to match. The speaker's own reports, sent with speaker.send as a command
 * ordinal plus data values, must update the views. That holds after reopening the screen and after
 * its fragment view is recreated. The tests also check that the chosen tab is kept, and that a
 * software-version report leaves the EQ mode alone. tearDown closes all screens between tests.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.view.EQBezier;
import com.velmelix.hivi.view.SoundControlViewTemp;
import com.velmelix.hivi.view.VerticalSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.bt.command.BtCommand;
import speaker.Speaker;

/** The volume, microphone and EQ tabs (LbEqActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.HostApp.class)
public class EqTabsTest {
    @After
    public void tearDown() {
        OnSpeaker.closeAll();
    }

    @Test
    public void theEqMenuOpensTheTabsAndTheChosenTabIsKept() {
        MainActivity home = OnSpeaker.home();
        LbEqActivity tabs = OnSpeaker.open(home, R.id.eq_menu, LbEqActivity.class);
        ((RadioGroup) tabs.findViewById(R.id.lb_lamp_title_group)).check(R.id.lb_eq_equalizer);
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.eq_viewpage)).getCurrentItem());
        LbEqActivity again = OnSpeaker.open(home, R.id.eq_menu, LbEqActivity.class);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.eq_viewpage)).getCurrentItem());
    }

    @Test
    public void theVolumeDialsShowTheSpeakerAndSendTheirValue() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        // These values change after connecting but before the tabs open, so the dials must show
        // what the speaker holds when the screen opens.
        speaker.volume = 20;
        speaker.bass = 9;
        speaker.treble = 5;
        LbEqActivity tabs = OnSpeaker.open(home, R.id.eq_menu, LbEqActivity.class);
        SoundControlViewTemp volume = tabs.findViewById(R.id.lp_volume_vol);
        SoundControlViewTemp treble = tabs.findViewById(R.id.lp_volume_height);
        SoundControlViewTemp bass = tabs.findViewById(R.id.lp_volume_low);
        OnSpeaker.waitFor(() -> volume.getProgress() == 20 && bass.getProgress() == 9 && treble.getProgress() == 5);
        // A touch near the right edge at mid-height must move treble away from 5, and the speaker
        // must receive the new value.
        OnSpeaker.touch(treble, treble.getWidth() - 1, treble.getHeight() / 2f);
        int sent = treble.getProgress();
        OnSpeaker.waitFor(() -> speaker.treble == sent);
        assertTrue(sent != 5);

        // a range below zero: a tap just short of the dial's low end turns it to the minimum
        treble.setRange(0, 10, -10);
        float c = treble.getWidth() / 2f;
        // With a width of 100, c is 50 and the tap lands at (30, 85), below and left of the
        // centre. After the range change, the dial must clamp to −10.
        OnSpeaker.touch(treble, c - c * 0.4f, c + c * 0.7f);
        assertEquals(-10, treble.getProgress());
    }

    @Test
    public void theMicDialsSendTheirValueAndShowWhatTheSpeakerReports() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        LbEqActivity tabs = OnSpeaker.open(home, R.id.eq_menu, LbEqActivity.class);
        SoundControlViewTemp micVolume = tabs.findViewById(R.id.lp_master_vol);
        SoundControlViewTemp echo = tabs.findViewById(R.id.lp_mic_echo);
        // A touch at the left edge, mid-height, must give a nonzero mic volume that reaches the
        // speaker's mic[0].
        OnSpeaker.touch(micVolume, 0, micVolume.getHeight() / 2f);
        int sent = micVolume.getProgress();
        OnSpeaker.waitFor(() -> speaker.mic[0] == sent && sent != 0);
        speaker.send(BtCommand.BT_MIC_ECHO.ordinal(), 6);
        // An echo report of 6 from the speaker must appear on the echo dial without any action in
        // the app.
        OnSpeaker.waitFor(() -> echo.getProgress() == 6);
    }

    @Test
    public void theEqPageSendsModesCustomBandsResetAndFollowsTheSpeaker() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        LbEqActivity tabs = OnSpeaker.open(home, R.id.eq_menu, LbEqActivity.class);
        // List entry 1 sends EQ mode 4, the same mode the presets screen's tile 1 gives.
        OnSpeaker.item(tabs.findViewById(R.id.lb_equilizer_list), 1).findViewById(R.id.lb_eq_item_ly).performClick();
        OnSpeaker.waitFor(() -> speaker.eqMode == 4);

        tabs.findViewById(R.id.custom_mode).performClick();
        VerticalSeekBar first = tabs.findViewById(R.id.eq_seekbar1);
        OnSpeaker.touch(first, first.getWidth() / 2f, first.getHeight() / 4f);
        OnSpeaker.waitFor(() -> speaker.eqMode == 255 && speaker.eqBands[0] == first.getProgress());
        int saved = first.getProgress();
        // The save comes before the reset, so the custom bands survive. Reset must then send mode
        // 0, update the app state, and show the flat value 12.
        tabs.findViewById(R.id.lb_eq_save_btn).performClick();
        tabs.findViewById(R.id.lb_eq_reset_btn).performClick();
        OnSpeaker.waitFor(() -> speaker.eqMode == 0 && AppContent.getInstance().deviceState.eqMode == 0);
        assertEquals(12, first.getProgress());
        tabs.findViewById(R.id.custom_mode).performClick();
        // Choosing custom again restores the saved band and sends it, with mode 255.
        assertEquals(saved, first.getProgress());
        OnSpeaker.waitFor(() -> speaker.eqMode == 255 && AppContent.getInstance().deviceState.customBandLevels[0] == saved);

        // Mode 255 followed by eight band values 3 to 10 is a speaker report of custom bands. The
        // first bar must show 3, and custom, not KTV, must be checked.
        speaker.send(BtCommand.BT_EQ_MODE.ordinal(), 255, 3, 4, 5, 6, 7, 8, 9, 10);
        OnSpeaker.waitFor(() -> first.getProgress() == 3);
        assertTrue(((CheckBox) tabs.findViewById(R.id.custom_mode)).isChecked());
        assertFalse(((CheckBox) tabs.findViewById(R.id.ktv_mode)).isChecked());

        // opened again, the curve shows the bands it was given before its first layout
        EQBezier curve = OnSpeaker.open(home, R.id.eq_menu, LbEqActivity.class).findViewById(R.id.eq_bezier);
        List<PointF> points = ReflectionHelpers.getField(curve, "controlPoints");
        // The control point y for a band value v is height/24 × (24 − v). With a height of 240,
        // band 3 gives 210 and band 10 gives 140.
        assertEquals(curve.getHeight() / 24f * (24 - 3), points.get(0).y, 0.01f);
        assertEquals(curve.getHeight() / 24f * (24 - 10), points.get(7).y, 0.01f);
    }

    @Test
    public void theEqPageFollowsTheSpeakerAfterItsViewIsMadeAgain() {
        MainActivity home = OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        LbEqActivity tabs = OnSpeaker.open(home, R.id.eq_menu, LbEqActivity.class);
        FragmentManager fragments = tabs.getSupportFragmentManager();
        Fragment eq = fragments.getFragments().stream().filter(f -> f instanceof EqualizerFragment).findFirst().get();
        // Detaching and attaching recreates the fragment's view. Reports must then reach the new
        // seek bar, not the old one.
        fragments.beginTransaction().detach(eq).commitNow();
        fragments.beginTransaction().attach(eq).commitNow();
        speaker.send(BtCommand.BT_EQ_MODE.ordinal(), 255, 3, 4, 5, 6, 7, 8, 9, 10);
        VerticalSeekBar first = eq.getView().findViewById(R.id.eq_seekbar1);
        OnSpeaker.waitFor(() -> first.getProgress() == 3);
    }

    @Test
    public void aSoftwareVersionReportLeavesTheEqToItsOwnReports() {
        OnSpeaker.home();
        Speaker speaker = OnSpeaker.connect();
        // A version report carrying 1 and 2 is sent first, and the mode report of 4 that follows
        // must still set the app's EQ mode.
        speaker.send(BtCommand.BT_SOFTWARE_VER.ordinal(), 1, 2);
        speaker.send(BtCommand.BT_EQ_MODE.ordinal(), 4);
        OnSpeaker.waitFor(() -> AppContent.getInstance().deviceState.eqMode == 4);
    }
}
