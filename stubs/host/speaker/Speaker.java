// Speaker stand-in (a device): plays the BLE party speaker under Robolectric's Bluetooth shadows.
package speaker;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The speaker: it advertises a scan record holding "RCHIVE" and its name, takes connectGatt with
 * the FFF0 service (FFF1 write, FFF2 notify, FFF8 OTA control, FFF9 OTA data, FFFE), answers the
 * handshake and every command on FFF2 from the state below, in the app's frame format
 * [command, part, sub, length, data...] (part 0 whole, 1 first, 2 middle, 3 last). The run sets
 * the starting state (fields) before the app connects.
 */
public class Speaker {
    // command numbers: the order of app.bt.command.BtCommand, the speaker's own list
    static final int HANDSHAKE = 1, SCENE_MODE = 19, RHYTHM = 18, LAMP_STATUS = 15, RGBW = 17,
            A2DP = 20, DEVICE_STATUS = 21, WORK_MODE = 22, VOLUME = 23, MUTE = 24, KEY = 25,
            MUSIC_LIST = 26, MUSIC_NAME = 27, MUSIC_INFO = 28, PLAY_MUSICID = 29, MUSIC_TOTAL = 30,
            PLAY_STATUS = 33, EQ_MODE = 34, REP_MODE = 35, FM_TOTAL = 36, FM_CUR_CH = 37, FM_FREQ = 38,
            FM_LIST = 39, FM_SEEK = 40, LIST_OVER = 41, SHAKE = 42, TREBLE = 43, BASS = 44,
            MIC_VOLUME = 45, MIC_BASS = 50, MODE_INFO = 54, VOLTAGE = 8, SUB_CFG = 66;
    static final int PART_DATA = 16;

    public static UUID uuid(String hex) {
        return UUID.fromString("0000" + hex + "-0000-1000-8000-00805f9b34fb");
    }

    public String name = "HiVi Party";
    public String address = "5C:0E:8B:11:22:33";
    public boolean wrongKey = false;
    public int mode = 0, volume = 16, mute = 0, bass = 7, treble = 7, repMode = 0, playing = 0;
    public boolean usb = true, sd = true;
    public List<String> usbTracks = new ArrayList<>(), sdTracks = new ArrayList<>();
    public int usbTrack = 1, sdTrack = 1, trackTime = 0, trackLength = 180;
    /** FM channels in hundredths of a MHz; the frequency in tenths. */
    public List<Integer> fmChannels = new ArrayList<>();
    /** The stations on air (hundredths of a MHz): what an auto-scan finds and stores. */
    public List<Integer> fmOnAir = new ArrayList<>();
    public int fmFreq = 875, fmSearching = 0;
    public int eqMode = 0, lampScene = 0, lampOn = 1, rhythm = 0, shake = 0, voltage = 100;
    public int[] eqBands = {12, 12, 12, 12, 12, 12, 12, 12};
    public int[] rgbw = {255, 0, 0, 0};
    public int[] mic = new int[6];

    /** Every frame the app wrote on FFF1, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    public boolean handshakeAnswered;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Handler air = new Handler(Looper.getMainLooper());

    /** Puts a speaker in range: Bluetooth on, advertising to the app's LE scans. */
    public static Speaker inRange() {
        return new Speaker().advertise();
    }

    public Speaker advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] maker = "RCHIVE".getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 2 + nameBytes.length + 4 + maker.length];
        int i = 0;
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;
        record[i++] = (byte) (1 + nameBytes.length); record[i++] = 0x09;
        System.arraycopy(nameBytes, 0, record, i, nameBytes.length);
        i += nameBytes.length;
        record[i++] = (byte) (3 + maker.length); record[i++] = (byte) 0xFF; record[i++] = 0x5C; record[i++] = 0x0E;
        System.arraycopy(maker, 0, record, i, maker.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
        // Unlike a real LE scan, results here are not filtered: each 100 ms tick hands the same
        // result to every scan callback registered at that moment, whatever its ScanFilter or
        // ScanSettings. The result always carries an RSSI of -50 and a timestamp of 0.
        air.post(new Runnable() { // advertises every 100 ms to the scans running then
            @Override
            public void run() {
                for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                air.postDelayed(this, 100);
            }
        });
        return this;
    }

    public BluetoothDevice device() {
        return device;
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        String[][] chars = {{"fff1", "w"}, {"fff2", "n"}, {"fff8", "wn"}, {"fff9", "w"}, {"fffe", "w"}};
        for (String[] c : chars) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c[0]),
                    (c[1].contains("w") ? write : 0) | (c[1].contains("n") ? notify : 0),
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            if (c[1].contains("n")) {
                ch.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
                shadow.allowCharacteristicNotification(ch);
            }
            service.addCharacteristic(ch);
        }
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        // On a real device, GATT callbacks from connectGatt without a Handler arrive on a Binder
        // thread. This wrapper instead posts connection-state, write and notification callbacks to
        // the main looper, so they reach the app only when the test idles that looper. Service
        // discovery and descriptor writes are forwarded directly, on whichever thread calls them.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                air.post(() -> app.onConnectionStateChange(g, status, newState)); // the stack answers later
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                byte[] frame = ch.getValue().clone();
                air.post(() -> app.onCharacteristicWrite(g, ch, status));
                if (ch.getUuid().equals(uuid("fff1"))) {
                    received.add(frame);
                    air.post(() -> answer(frame));
                }
            }
        });
        air.post(() -> shadow.notifyConnection(address));
    }

    /** The last frame the app wrote with this command, or null. */
    public byte[] lastReceived(int command) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i)[0] == command) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    void answer(byte[] frame) {
        int cmd = frame[0] & 0xff;
        boolean set = frame[1] == 1;
        int sub = frame[2] & 0xff;
        byte[] data = Arrays.copyOfRange(frame, 4, 4 + (frame[3] & 0xff));
        int value = data.length > 0 ? data[0] & 0xff : 0;
        switch (cmd) {
            case HANDSHAKE:
                int key = (data[3] ^ (data[1] | data[4])) & 0xff;
                handshakeAnswered = true;
                // the reply leaves after some air time, as a real link's does: the app's timeout is queued first
                air.postDelayed(() -> send(HANDSHAKE, wrongKey ? key ^ 0x5A : key), 20);
                break;
            case VOLUME: volume = set ? value : volume; send(VOLUME, volume); break;
            case MUTE: mute = set ? value : mute; send(MUTE, mute); break;
            case BASS: bass = set ? value : bass; send(BASS, bass); break;
            case TREBLE: treble = set ? value : treble; send(TREBLE, treble); break;
            case SHAKE: shake = set ? value : shake; send(SHAKE, shake); break;
            case SCENE_MODE: lampScene = set ? value : lampScene; send(SCENE_MODE, lampScene); break;
            case LAMP_STATUS: lampOn = set ? value : lampOn; send(LAMP_STATUS, lampOn); break;
            case RHYTHM: rhythm = set ? value : rhythm; send(RHYTHM, rhythm); break;
            case REP_MODE: repMode = set ? value : repMode; send(REP_MODE, repMode); break;
            case RGBW:
                for (int i = 0; set && i < data.length && i < rgbw.length; i++) rgbw[i] = data[i] & 0xff;
                send(RGBW, rgbw);
                break;
            case A2DP: send(A2DP, 1); break;
            case VOLTAGE: send(VOLTAGE, voltage); break;
            case SUB_CFG: send(SUB_CFG, 0, 0); break;
            case DEVICE_STATUS: send(DEVICE_STATUS, usb ? 1 : 0, sd ? 1 : 0); break;
            case WORK_MODE:
                if (set && value != mode) {
                    mode = value;
                    playing = 0;
                    send(WORK_MODE, mode);
                    modeInfo();
                } else {
                    send(WORK_MODE, mode);
                }
                break;
            case MODE_INFO: send(WORK_MODE, mode); modeInfo(); break;
            case PLAY_STATUS: send(PLAY_STATUS, mode, playing); break;
            case MUSIC_TOTAL: send16(MUSIC_TOTAL, tracks().size()); break;
            case PLAY_MUSICID:
                setTrack(((data[0] & 0xff) << 8) + (data[1] & 0xff));
                playing = 0;
                trackInfo();
                break;
            case MUSIC_LIST:
                int start = ((data[0] & 0xff) << 8) + (data[1] & 0xff);
                int end = ((data[2] & 0xff) << 8) + (data[3] & 0xff);
                for (int t = Math.max(1, start); t <= end && t <= tracks().size(); t++) {
                    sendName(MUSIC_LIST, t);
                }
                send(LIST_OVER);
                break;
            case KEY: key(value); break;
            case EQ_MODE:
                if (set && sub == 0xFF) {
                    eqMode = 255;
                    for (int i = 0; i < data.length && i < eqBands.length; i++) eqBands[i] = data[i];
                } else if (set) {
                    eqMode = value;
                }
                int[] eq = new int[1 + eqBands.length];
                eq[0] = eqMode;
                System.arraycopy(eqBands, 0, eq, 1, eqBands.length);
                send(EQ_MODE, eq);
                break;
            case FM_TOTAL: send(FM_TOTAL, fmChannels.size()); break;
            case FM_LIST: sendFmList(); break;
            case FM_FREQ:
                if (set) fmFreq = (((data[0] & 0xff) << 8) + (data[1] & 0xff)) / 10;
                send16(FM_FREQ, fmFreq);
                break;
            case FM_CUR_CH:
                if (value >= 1 && value <= fmChannels.size()) fmFreq = fmChannels.get(value - 1) / 10;
                send16(FM_FREQ, fmFreq);
                break;
            default:
                if (cmd >= MIC_VOLUME && cmd <= MIC_BASS) {
                    mic[cmd - MIC_VOLUME] = set ? value : mic[cmd - MIC_VOLUME];
                    send(cmd, mic[cmd - MIC_VOLUME]);
                }
                break;
        }
    }

    private List<String> tracks() {
        return mode == 2 ? sdTracks : usbTracks;
    }

    private int track() {
        return mode == 2 ? sdTrack : usbTrack;
    }

    private void setTrack(int t) {
        int size = tracks().size();
        t = size == 0 ? 1 : ((t - 1 + size) % size) + 1;
        if (mode == 2) sdTrack = t; else usbTrack = t;
    }

    private void modeInfo() {
        send(DEVICE_STATUS, usb ? 1 : 0, sd ? 1 : 0);
        if (mode == 1 || mode == 2) {
            send16(MUSIC_TOTAL, tracks().size());
            send(REP_MODE, repMode);
            trackInfo();
        } else if (mode == 3) {
            send(FM_TOTAL, fmChannels.size());
            sendFmList();
            send16(FM_FREQ, fmFreq);
            send(PLAY_STATUS, mode, playing);
        } else if (mode == 4) {
            send(PLAY_STATUS, mode, playing);
        }
    }

    private void trackInfo() {
        if (tracks().isEmpty()) {
            return;
        }
        send(MUSIC_INFO, track() >> 8, track(), tracks().size() >> 8, tracks().size(), trackTime >> 8, trackTime, trackLength >> 8, trackLength);
        sendName(MUSIC_NAME, track());
        send(PLAY_STATUS, mode, playing);
    }

    private void key(int key) {
        switch (key) {
            case 0x81: playing = playing == 0 ? 1 : 0; send(PLAY_STATUS, mode, playing); break;
            case 0x84: setTrack(track() - 1); playing = 0; trackInfo(); break;
            case 0x85: setTrack(track() + 1); playing = 0; trackInfo(); break;
            case 0x8B: case 0x8C: seek(key == 0x8B ? 1 : -1); break;
            case 0x90: // auto-scan: takes a while; the key again stops it
                air.removeCallbacks(scanEnd);
                if (fmSearching == 0) {
                    fmSearching = 1;
                    fmChannels.clear();
                    send(FM_SEEK, 1);
                    air.postDelayed(scanEnd, 3000);
                } else {
                    scanEnd.run();
                }
                break;
            default: break;
        }
    }

    private final Runnable scanEnd = () -> {
        fmSearching = 0;
        fmChannels.addAll(fmOnAir);
        send(FM_SEEK, 0);
        send(FM_TOTAL, fmChannels.size());
        sendFmList();
        send(LIST_OVER);
    };

    /** Puts in or takes out the USB stick and the SD card: the speaker reports both at once. */
    public void media(boolean usb, boolean sd) {
        this.usb = usb;
        this.sd = sd;
        send(DEVICE_STATUS, usb ? 1 : 0, sd ? 1 : 0);
    }

    /** The speaker is switched off or leaves range: the link drops. */
    public void powerOff() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void seek(int step) {
        if (fmChannels.isEmpty()) {
            return;
        }
        List<Integer> sorted = new ArrayList<>(fmChannels);
        Collections.sort(sorted);
        int next = step > 0 ? sorted.get(0) : sorted.get(sorted.size() - 1);
        for (int c : step > 0 ? sorted : reversed(sorted)) {
            if (step > 0 ? c / 10 > fmFreq : c / 10 < fmFreq) {
                next = c;
                break;
            }
        }
        fmFreq = next / 10;
        send16(FM_FREQ, fmFreq);
    }

    private static List<Integer> reversed(List<Integer> list) {
        List<Integer> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** A name: [encoding 1 = UTF-16LE, track high, track low, name...], split in parts. */
    private void sendName(int cmd, int t) {
        byte[] name = tracks().get(t - 1).getBytes(StandardCharsets.UTF_16LE);
        byte[] body = new byte[3 + name.length];
        body[0] = 1;
        body[1] = (byte) (t >> 8);
        body[2] = (byte) t;
        System.arraycopy(name, 0, body, 3, name.length);
        sendParts(cmd, body);
    }

    /** The FM list: [channel high, channel low, then each channel low byte first]. */
    private void sendFmList() {
        byte[] body = new byte[2 + fmChannels.size() * 2];
        body[1] = (byte) fmChannels.size();
        for (int i = 0; i < fmChannels.size(); i++) {
            body[2 + i * 2] = (byte) (int) fmChannels.get(i);
            body[3 + i * 2] = (byte) (fmChannels.get(i) >> 8);
        }
        sendParts(FM_LIST, body);
    }

    private void sendParts(int cmd, byte[] body) {
        if (body.length <= PART_DATA) {
            notify(cmd, 0, body);
            return;
        }
        for (int off = 0; off < body.length; off += PART_DATA) {
            int part = off == 0 ? 1 : off + PART_DATA >= body.length ? 3 : 2;
            notify(cmd, part, Arrays.copyOfRange(body, off, Math.min(body.length, off + PART_DATA)));
        }
    }

    private void send16(int cmd, int value) {
        send(cmd, value >> 8, value & 0xff);
    }

    public void send(int cmd, int... values) {
        byte[] body = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            body[i] = (byte) values[i];
        }
        notify(cmd, 0, body);
    }

    /** Answers on FFF8 (OTA control) with these bytes, as the speaker does during an upgrade. */
    public void otaReply(int... values) {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
        }
        BluetoothGattCharacteristic ch = gatt.getService(uuid("fff0")).getCharacteristic(uuid("fff8"));
        air.post(() -> {
            ch.setValue(frame);
            app.onCharacteristicChanged(gatt, ch);
        });
    }

    private void notify(int cmd, int part, byte[] body) {
        byte[] frame = new byte[4 + body.length];
        frame[0] = (byte) cmd;
        frame[1] = (byte) part;
        frame[3] = (byte) body.length;
        System.arraycopy(body, 0, frame, 4, body.length);
        BluetoothGattCharacteristic ch = gatt.getService(uuid("fff0")).getCharacteristic(uuid("fff2"));
        air.post(() -> {
            if (connected()) {
                ch.setValue(frame);
                app.onCharacteristicChanged(gatt, ch);
            }
        });
    }
}
