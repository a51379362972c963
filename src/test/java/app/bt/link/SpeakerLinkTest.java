package app.bt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velmelix.hivi.activity.MainActivity;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.settings.DeviceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    @Before
    public void setUp() {
        speaker = Speaker.inRange();
        speaker.usbTracks.add(LONG_NAME);
        speaker.usbTracks.add("Short.mp3");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        state = AppContent.getInstance().deviceState;
    }

    private void connect() throws InterruptedException {
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> speaker.handshakeAnswered && !speaker.received.isEmpty());
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectingEndsInAHandshakeAndTheConnectedState() throws Exception {
        connect();
        waitFor(() -> state.getVolume() == speaker.volume);
        assertTrue(speaker.connected());
        assertTrue(state.getConnectedFlag());
    }

    @Test
    public void aVolumeSetByTheAppReachesTheSpeakerAndItsReplyTheState() throws Exception {
        connect();
        ConnectionManager.getInstance().getSession().setVolume(23);
        waitFor(() -> state.getVolume() == 23);
        assertEquals(23, speaker.volume);
    }

    @Test
    public void aWrongHandshakeKeyDisconnects() throws Exception {
        speaker.wrongKey = true;
        connect();
        waitFor(() -> !speaker.connected());
        assertFalse(state.getConnectedFlag());
    }

    @Test
    public void aTrackNameSpanningPacketsArrivesWhole() throws Exception {
        connect();
        MusicCommands music = ConnectionManager.getInstance().attach(new MusicCommands());
        music.setWorkModeOne(0);
        waitFor(() -> state.mode == 1 && state.getFileList().size() == 2);
        music.setMusicRangeParam(1, 2);
        waitFor(() -> LONG_NAME.equals(state.getFileList().get(0).getName()));
        assertEquals("Short.mp3", state.getFileList().get(1).getName());
    }
}
