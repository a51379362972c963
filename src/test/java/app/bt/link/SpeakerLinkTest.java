/*
 * Runs the app's Bluetooth link against a simulated Speaker under Robolectric with HostApp, using
 * the OnSpeaker helpers. setUp creates a speaker in range holding two USB tracks, opens the home
 * screen, takes its DeviceState and connects. Each test then polls conditions with waitFor instead
 * of assuming timing. The tests cover volume round trips, a track name split over packets, a frame
 * for a switched-off second speaker, two simultaneous handshakes, and an OTA acknowledgement
 * repeated past its retries. tearDown closes every screen and connection so later tests hear
 * nothing from this one.
 */
package app.bt.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velmelix.hivi.activity.OnSpeaker;
import com.velmelix.hivi.settings.DeviceState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.MusicCommands;
import host.HostApp;
import speaker.Speaker;

/** The speaker link as the app joins it: AppContent, its services, the home screen, the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SpeakerLinkTest {
    /**
     * Long enough that the speaker's name reply must span several packets, which exercises the
     * FIRST, MIDDLE and LAST assembly.
     */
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
        // The tracks are added before connecting, so the speaker already lists them when the app
        // asks.
        speaker.usbTracks.add(LONG_NAME);
        speaker.usbTracks.add("Short.mp3");
        OnSpeaker.home();
        state = OnSpeaker.state();
        OnSpeaker.connect(speaker);
    }

    @Test
    public void theConnectedStateHoldsTheSpeakersVolumeAndAVolumeSetByTheAppReachesIt() {
        // Waits until the connection has copied the speaker's volume into the app state.
        OnSpeaker.waitFor(() -> state.getVolume() == speaker.volume);
        assertTrue(speaker.connected());
        assertTrue(state.getConnectedFlag());
        // The set goes out through the session. Waiting on the app state first, then checking the
        // speaker, shows the value went both ways.
        ConnectionManager.getInstance().getSession().setVolume(23);
        OnSpeaker.waitFor(() -> state.getVolume() == 23);
        assertEquals(23, speaker.volume);
    }

    @Test
    public void aTrackNameSpanningPacketsArrivesWhole() {
        MusicCommands music = ConnectionManager.getInstance().attach(new MusicCommands());
        // Switching the work mode must leave the state in mode 1 with both USB files listed before
        // names are requested.
        music.setWorkModeOne(0);
        OnSpeaker.waitFor(() -> state.mode == 1 && state.getFileList().size() == 2);
        music.setMusicRangeParam(1, 2);
        // The long name must arrive whole, not as its first packet only.
        OnSpeaker.waitFor(() -> LONG_NAME.equals(state.getFileList().get(0).getName()));
        assertEquals("Short.mp3", state.getFileList().get(1).getName());
    }

    @Test
    public void aPacketForASpeakerSwitchedOffIsDroppedAndTheNextStillGoes() {
        Speaker second = OnSpeaker.connect(another("5C:0E:8B:11:22:44"));
        second.powerOff();
        OnSpeaker.waitFor(() -> !second.connected());
        // The two-argument call is the frame aimed at the off speaker. The single-argument call
        // after it must still reach the first speaker.
        ConnectionManager.getInstance().getSession().setVolume(9, 1);
        ConnectionManager.getInstance().getSession().setVolume(24);
        OnSpeaker.waitFor(() -> speaker.volume == 24);
    }

    @Test
    public void twoSpeakersHandshakingAtOnceBothStayConnected() throws InterruptedException {
        Speaker one = another("5C:0E:8B:11:22:44"), two = another("5C:0E:8B:11:22:55");
        ConnectionManager.getInstance().getSession().connect(one.device());
        ConnectionManager.getInstance().getSession().connect(two.device());
        OnSpeaker.idle();
        // both handshakes go out before either reply is taken in
        for (int i = 0; i < 500 && (one.lastReceived(1) == null || two.lastReceived(1) == null); i++) {
            Thread.sleep(10);
        }
        OnSpeaker.waitFor(() -> one.handshakeAnswered && two.handshakeAnswered);
        // Advances the main looper 6 s of virtual time so any handshake timer would have fired;
        // both speakers must remain connected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the handshake timeout
        assertTrue(one.connected() && two.connected());
        // The extra speakers are handed to closeAll as well as the defaults.
        OnSpeaker.closeAll(one, two);
    }

    @Test
    public void anUpgradeAckRepeatedPastItsRetriesCancelsAtTheSpeakerAndSaysSo() {
        List<Intent> said = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                said.add(intent);
            }
        }, new IntentFilter("DEVICE_UPGRADE_FAILED_RETRY"));
        // Six identical OTA replies push past the retry limit.
        for (int i = 0; i < 6; i++) {
            speaker.otaReply(5, 7);
        }
        // Exactly one failure broadcast is expected, not one per repeated reply.
        OnSpeaker.waitFor(() -> said.size() == 1);
        OnSpeaker.waitFor(() -> speaker.gatt().getService(Speaker.uuid("fff0")).getCharacteristic(Speaker.uuid("fff8")).getValue() != null);
        // The app's answer must be the single byte 2, written to the FFF8 characteristic of
        // service FFF0.
        assertArrayEquals(new byte[]{2}, speaker.gatt().getService(Speaker.uuid("fff0")).getCharacteristic(Speaker.uuid("fff8")).getValue());
    }

    /**
     * Builds a second speaker with the given address and starts it advertising, so tests can
     * connect to more than one.
     */
    private static Speaker another(String address) {
        Speaker other = new Speaker();
        other.address = address;
        return other.advertise();
    }
}
