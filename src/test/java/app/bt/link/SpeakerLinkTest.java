package app.bt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmelix.hivi.activity.OnSpeaker;
import com.velmelix.hivi.settings.DeviceState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.MusicCommands;
import host.HostApp;
import speaker.Speaker;

/** The speaker link as the app joins it: AppContent, its services, the home screen, the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SpeakerLinkTest {
    private static final String LONG_NAME = "A very long track name that spans packets.mp3";
    private Speaker speaker;
    private DeviceState state;

    /** Ends the screens and the connection this test opened, so none of them hears the next test. */
    @After
    public void tearDown() {
        OnSpeaker.closeAll();
    }

    @Before
    public void setUp() {
        speaker = Speaker.inRange();
        speaker.usbTracks.add(LONG_NAME);
        speaker.usbTracks.add("Short.mp3");
        OnSpeaker.home();
        state = OnSpeaker.state();
        OnSpeaker.connect(speaker);
    }

    @Test
    public void theConnectedStateHoldsTheSpeakersVolumeAndAVolumeSetByTheAppReachesIt() {
        OnSpeaker.waitFor(() -> state.getVolume() == speaker.volume);
        assertTrue(speaker.connected());
        assertTrue(state.getConnectedFlag());
        ConnectionManager.getInstance().getSession().setVolume(23);
        OnSpeaker.waitFor(() -> state.getVolume() == 23);
        assertEquals(23, speaker.volume);
    }

    @Test
    public void aTrackNameSpanningPacketsArrivesWhole() {
        MusicCommands music = ConnectionManager.getInstance().attach(new MusicCommands());
        music.setWorkModeOne(0);
        OnSpeaker.waitFor(() -> state.mode == 1 && state.getFileList().size() == 2);
        music.setMusicRangeParam(1, 2);
        OnSpeaker.waitFor(() -> LONG_NAME.equals(state.getFileList().get(0).getName()));
        assertEquals("Short.mp3", state.getFileList().get(1).getName());
    }
}
