package app.bt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyleto.library.service.SCCCommunication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.MusicCommands;
import app.bluetooth.model.DeviceMessage;
import app.bluetooth.model.MusicNameInfo;
import app.bt.callback.DeviceListener;
import speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerLinkTest {
    private final List<Integer> found = new ArrayList<>();
    private final List<Intent> heard = new ArrayList<>();
    private Speaker speaker;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, SCCCommunication.class);
        SCCCommunication service = new SCCCommunication();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        ServiceController.of(service, new Intent().setComponent(name)).create();
        speaker = Speaker.inRange();
        speaker.usbTracks.add("A very long track name that spans packets.mp3");
        speaker.usbTracks.add("Short.mp3");
        ConnectionManager.getInstance().init(app, 1, new DeviceListener() {
            @Override
            public void onDeviceFound(int status, BluetoothDevice device) {
                found.add(status);
            }
        });
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"DEVICE_VOLUME", "DEVICE_MUSIC_NAME", "DEVICE_WORK_MODE"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectingEndsInAHandshakeAndAVolumeReplyComesBack() throws Exception {
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> speaker.handshakeAnswered && found.size() >= 2);
        assertTrue(speaker.connected());
        ConnectionManager.getInstance().getSession().setVolume(23);
        waitFor(() -> !heard.isEmpty());
        assertEquals(23, speaker.volume);
        assertEquals(23, ((int[]) ((DeviceMessage) heard.get(0).getSerializableExtra("DEVICE_VOLUME")).getValue())[0]);
    }

    @Test
    public void aModeChangeBringsTheTrackNameWholeAcrossPackets() throws Exception {
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> found.size() >= 2);
        ConnectionManager.getInstance().attach(new MusicCommands()).setWorkModeOne(0);
        waitFor(() -> heard.stream().anyMatch(i -> i.getAction().equals("DEVICE_MUSIC_NAME")));
        Intent name = heard.stream().filter(i -> i.getAction().equals("DEVICE_MUSIC_NAME")).findFirst().get();
        MusicNameInfo info = (MusicNameInfo) ((DeviceMessage) name.getSerializableExtra("DEVICE_MUSIC_NAME")).getValue();
        assertEquals("A very long track name that spans packets.mp3", info.getMusicName());
        assertEquals(1, info.getTrack());
        assertEquals(1, ((int[]) ((DeviceMessage) heard.get(0).getSerializableExtra("DEVICE_WORK_MODE")).getValue())[0]);
    }

    @Test
    public void aWrongHandshakeKeyDisconnects() throws Exception {
        speaker.wrongKey = true;
        ConnectionManager.getInstance().getSession().connect(speaker.device());
        waitFor(() -> found.contains(2));
        assertFalse(speaker.connected());
    }
}
