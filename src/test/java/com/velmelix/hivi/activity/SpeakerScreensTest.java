/*
 * Tests the scan screen reached from home. setUp grants location permissions, writes the location
 * mode that lets scans run, stores true under PRIVACY_KEY and opens home, all before any screen
 * reads them. Scan results reach the app through the callbacks Robolectric's LE scanner holds,
 * which advertiseOther feeds with a foreign device. scanAndConnect is the shared path to a
 * connected state, from which tests disconnect from the screen, power the speaker off or change
 * its work mode. closeScreens releases screens and connection after each test.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.MusicCommands;

import speaker.Speaker;

/** Scan, connect and mode following from the home screen, against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.HostApp.class)
public class SpeakerScreensTest {
    private Application app;
    private Speaker speaker;
    private MainActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        speaker = Speaker.inRange();
        // Permissions and settings are written before home is created, so its first checks already
        // find them in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        AppContent.getInstance().putPref("PRIVACY_KEY", true);
        home = OnSpeaker.home();
    }

    /** Ends the screens and the connection this test opened, so none of them hears the next test. */
    @After
    public void closeScreens() {
        OnSpeaker.closeAll(speaker);
    }

    /**
     * Goes through home's search button, so the scan screen starts the way a user reaches it.
     */
    private ScanBTActivity openScan() {
        return OnSpeaker.open(home, R.id.searchbt_btn, ScanBTActivity.class);
    }

    /**
     * Finds the device-name TextView inside the scan list's row at position.
     */
    private static TextView row(ScanBTActivity scan, int position) {
        return OnSpeaker.item(scan.findViewById(R.id.scan_list), position).findViewById(R.id.tv_device);
    }

    /** A device without the speakers' marker in its advertisement. */
    private static void advertiseOther() {
        // Fixed address and name for a second device. The result goes to every callback the LE
        // scanner has registered, as a running scan would receive it. With no scan running there
        // are no callbacks and nothing is delivered.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(other).setName("Headphones");
        byte[] record = {2, 0x01, 0x06, 11, 0x09, 'H', 'e', 'a', 'd', 'p', 'h', 'o', 'n', 'e', 's'};
        ScanResult result = new ScanResult(other, ScanRecord.parseFromBytes(record), -40, 0);
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private ScanBTActivity scanAndConnect() {
        ScanBTActivity scan = openScan();
        // Waits for exactly one listed device, the speaker, before tapping it, then for the
        // connected flag, so callers start connected.
        scan.findViewById(R.id.searchbt_btn).performClick();
        OnSpeaker.waitFor(() -> OnSpeaker.state().getDevices().size() == 1);
        row(scan, 0).performClick();
        OnSpeaker.waitFor(() -> OnSpeaker.state().getConnectedFlag());
        return scan;
    }

    @Test
    public void scanListsTheSpeakerOnlyAndCanBeStopped() {
        ScanBTActivity scan = openScan();

        // The foreign device is advertised while the scan starts and again after the speaker is
        // listed. 300 ms of looper time let a late result land, so the count of 1 shows it was
        // filtered and not just still in flight.
        scan.findViewById(R.id.searchbt_btn).performClick();
        advertiseOther();
        OnSpeaker.waitFor(() -> OnSpeaker.state().getDevices().size() == 1);
        advertiseOther();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(1, OnSpeaker.state().getDevices().size());
        assertEquals(speaker.name, row(scan, 0).getText().toString());
        // The scanning button stops the scan, which leaves the LE scanner with no callbacks.
        scan.findViewById(R.id.scanningbtn).performClick();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void oneTapOnScanRunsOneScan() {
        ScanBTActivity scan = openScan();
        // The count is taken before the tap so exactly one new toast is expected. 11 seconds of
        // looper time let the scan end by itself; a second scan or a repeated finish would add a
        // second toast.
        int toasts = ShadowToast.shownToastCount();

        scan.findViewById(R.id.searchbt_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Search finish", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationOffSaysSoInsteadOfScanning() {
        // Overrides setUp's mode with 0. The tap then toasts need_location, opens the location
        // settings screen and registers no scan callback.
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 0);
        ScanBTActivity scan = openScan();

        scan.findViewById(R.id.searchbt_btn).performClick();

        assertEquals(scan.getString(R.string.need_location), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(scan).getNextStartedActivity().getAction());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void tappingTheSpeakerConnectsAndTheScreenCanDisconnect() {
        // Once connected, the label names the speaker and the connecting ProgressDialog is closed;
        // it is still the latest dialog since none opened after it.
        ScanBTActivity scan = scanAndConnect();

        assertTrue(speaker.connected());
        TextView label = scan.findViewById(R.id.connectdevice);
        assertEquals(speaker.name, label.getText().toString());
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());

        // The label opens an AlertDialog whose positive button confirms. The app's flag clears,
        // the speaker drops the link and the label empties.
        label.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OnSpeaker.waitFor(() -> !OnSpeaker.state().getConnectedFlag());
        assertFalse(speaker.connected());
        assertEquals("", label.getText().toString());
    }

    @Test
    public void aLostConnectionResetsTheAppToNotConnected() {
        ScanBTActivity scan = scanAndConnect();

        // The link ends from the speaker's side with nothing done in the app. The app still clears
        // its flag, the label and the stored device name, and toasts the broken connection.
        speaker.powerOff();
        OnSpeaker.waitFor(() -> !OnSpeaker.state().getConnectedFlag());

        assertEquals("", ((TextView) scan.findViewById(R.id.connectdevice)).getText().toString());
        assertEquals("", OnSpeaker.state().getDeviceName());
        assertEquals("Connection is broken...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedHandshakeEndsTheConnectingDialog() {
        // With wrongKey set the row is tapped as in scanAndConnect, but the wait is for the dialog
        // to close with neither side connected.
        speaker.wrongKey = true;
        ScanBTActivity scan = openScan();
        scan.findViewById(R.id.searchbt_btn).performClick();
        OnSpeaker.waitFor(() -> OnSpeaker.state().getDevices().size() == 1);

        row(scan, 0).performClick();
        // The dialog is taken right after the tap while it shows, so the wait below proves the
        // failure closes it rather than it never opening.
        ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        OnSpeaker.waitFor(() -> !connecting.isShowing() && !speaker.connected()
                && !OnSpeaker.state().getConnectedFlag());

        assertEquals("", ((TextView) scan.findViewById(R.id.connectdevice)).getText().toString());
    }

    @Test
    public void theAppFollowsTheSpeakersWorkMode() {
        scanAndConnect();
        // Drops activities home started during connecting, so the next one read is the one the
        // mode change caused.
        shadowOf(home).clearNextStartedActivities();

        // setWorkModeOne(0) goes out through MusicCommands attached to the connection manager. The
        // app's state then reports mode 1 and home starts the USB screen.
        ConnectionManager.getInstance().attach(new MusicCommands()).setWorkModeOne(0);
        OnSpeaker.waitFor(() -> OnSpeaker.state().mode == 1);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(USBPlayActivity.class.getName(), next.getComponent().getClassName());
    }
}
