package com.velmelix.hivi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velmelix.hivi.R;
import com.velmelix.hivi.view.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import speaker.Speaker;

/** Jobs of the EQ screen group (EqActivity, EqPresetsActivity, CustomEqAcitivity), issue 10. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.HostApp.class)
public class EqPresetScreensTest {
    @Test
    public void releasingABandSendsAllEightAndResetSendsFlatThenPresetsOpen() throws Exception {
        EqActivity activity = Robolectric.buildActivity(EqActivity.class).setup().get();
        Speaker speaker = OnSpeaker.connect();
        VerticalSeekBar third = activity.findViewById(R.id.eq_seekbar3);
        OnSpeaker.touch(third, third.getWidth() / 2f, third.getHeight() / 4f);
        OnSpeaker.waitFor(() -> speaker.eqMode == 255);
        assertArrayEquals(new int[]{12, 12, 18, 12, 12, 12, 12, 12}, speaker.eqBands);

        activity.findViewById(R.id.eqreset_btn).performClick();
        OnSpeaker.waitFor(() -> speaker.eqBands[2] == 12);
        activity.findViewById(R.id.eqpreset_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqPresetsActivity.class.getName(), next.getComponent().getClassName());
    }
}
