/*
 * Turns speaker notifications into typed local broadcasts. Each data map the registry delivers is
 * checked for the notify channel and a full header. The frame is split into command, part and
 * data, and the data is converted per command by payloadOf. The result is sent as an Intent whose
 * action and extra key are the same DEVICE_* string, paired with the sending BluetoothDevice.
 * Multi-packet music-name, music-list and FM-list replies are fed part by part to the objects from
 * TextAssembler.getInstance() and SampleParser.getInstance(), and only the last part produces a
 * broadcast. The constructor registers the listener, so data flows from construction on.
 */
package app.bluetooth.core.ota;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.bluetooth.model.DeviceMessage;
import app.bluetooth.packet.PacketBuilder;
import app.bt.command.BtCommand;
import app.bt.link.SampleParser;
import app.bt.link.TextAssembler;
import app.ota.DataListener;
import app.ota.ListenerRegistry;

import com.cyleto.library.service.SCCCommunication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Turns every FFF2 notification (a PacketBuilder frame) into the local broadcast DEVICE_* whose
 * extra of the same name is a DeviceMessage. OTA replies on FFF8 stay with OtaController.
 */
public class OtaEventBridge implements DataListener {
    /**
     * These match the part values in the flag byte of speaker-to-app frames. Any part other than
     * FIRST, MIDDLE or LAST, WHOLE included, falls to the default branch and is parsed as a
     * complete reply.
     */
    private static final int WHOLE = 0, FIRST = 1, MIDDLE = 2, LAST = 3;
    private LocalBroadcastManager broadcaster;

    public OtaEventBridge(ListenerRegistry source, Context context) {
        // Registration comes first, so every map the source delivers afterwards reaches onData.
        source.addListener(this);
        broadcaster = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onData(Map data) {
        // The map is read under the keys "data", "channl" and "device". A value under "data" that
        // is not a byte[] makes this cast throw.
        byte[] frame = (byte[]) data.get("data");
        // Frames from other channels, null frames and frames shorter than the 4-byte header are
        // ignored, which guarantees that indexes 0 to 3 exist below.
        if (!SCCCommunication.notifyUuid.equals(data.get("channl")) || frame == null
                || frame.length < PacketBuilder.HEADER) {
            return;
        }
        // The first byte is read unsigned. fromCode can yield null for a code it does not know,
        // and such frames are dropped a few steps later.
        BtCommand command = BtCommand.fromCode(frame[0] & 0xff);
        int part = frame[1];
        // The declared length is clipped to the bytes actually present, and any bytes beyond it
        // are ignored. A 6-byte frame declaring 5 gives 2 data bytes; a 10-byte frame declaring 3
        // gives 3.
        byte[] value = new byte[Math.min(frame[3] & 0xff, frame.length - PacketBuilder.HEADER)];
        System.arraycopy(frame, PacketBuilder.HEADER, value, 0, value.length);
        // Handshake replies are never broadcast from here.
        if (command == null || command == BtCommand.BT_HANDSHAKE) {
            return;
        }
        Object payload;
        try {
            payload = payloadOf(command, part, value);
        } catch (UnsupportedEncodingException e) {
            // A text that cannot be decoded drops the frame silently, with no broadcast.
            return;
        }
        if (payload == null) {
            return; // a part of a multi-packet reply: wait for the last one
        }
        // The same string serves as the Intent action and as the extra key, so receivers filter
        // and read by one name.
        String action = actionOf(command);
        Intent intent = new Intent(action);
        intent.putExtra(action, new DeviceMessage<>(payload, (BluetoothDevice) data.get("device")));
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Six commands have fixed action names. All others get "DEVICE_" plus the enum name minus its
     * first three characters, so BT_MUTE_STATUS becomes "DEVICE_MUTE_STATUS".
     */
    private static String actionOf(BtCommand command) {
        switch (command) {
            case BT_DEVICE_STATUS:
                return "DEVICE_MODE_ONLINE";
            case BT_DEV_VOLTAGE:
                return "DEVICE_VOLTAGE";
            case BT_SOFTWARE_VER:
                return "DEVICE_SOFTWARE_VERSION";
            case BT_FM_FREQ:
                return "DEVICE_FM_CURRENT_FREQ";
            case BT_FM_SEEK_STATUS:
                return "DEVICE_FM_SEARCH";
            case BT_SCENE_MODE:
                return "DEVICE_LAMP_SCENE_MODE";
            default:
                return "DEVICE_" + command.name().substring(3);
        }
    }

    /**
     * Returns null while a multi-packet reply is still incomplete, and onData treats null as "wait
     * for more".
     */
    private static Object payloadOf(BtCommand command, int part, byte[] value) throws UnsupportedEncodingException {
        switch (command) {
            case BT_MUTE_STATUS:
                // True when the big-endian value of the data is nonzero, for example {0x00, 0x01}.
                return toInt(value) != 0;
            case BT_PLAY_MUSIC_TOTAL:
            case BT_REP_MODE:
            case BT_FM_TOTAL_CH:
            case BT_FM_CUR_CH:
            case BT_FM_SEEK_STATUS:
            case BT_SCENE_MODE:
                // Unsigned big-endian value: {0x01, 0x2C} gives 300.
                return toInt(value);
            case BT_FM_FREQ:
                // The same integer as a float, with no scaling applied.
                return (float) toInt(value);
            case BT_MUSIC_INFO:
                // Reads pairs of bytes as unsigned big-endian 16-bit values, and an odd trailing
                // byte is dropped. For example, {0, 5, 1, 0} gives {5, 256}.
                int[] info = new int[value.length / 2];
                for (int i = 0; i < info.length; i++) {
                    info[i] = ((value[i * 2] & 0xff) << 8) + (value[i * 2 + 1] & 0xff);
                }
                return info;
            case BT_MUSIC_NAME:
            case BT_MUSIC_LIST:
                TextAssembler text = TextAssembler.getInstance();
                // Parts must arrive in order: FIRST starts the text, MIDDLE parts add to it, and
                // LAST completes it and yields the result.
                switch (part) {
                    case FIRST:
                        text.startPacket(value);
                        return null;
                    case MIDDLE:
                        text.accumulate(value);
                        return null;
                    case LAST:
                        return text.parseAccumulated(value);
                    default:
                        return text.parseText(value);
                }
            case BT_FM_LIST:
                SampleParser samples = SampleParser.getInstance();
                switch (part) {
                    case FIRST:
                        samples.appendWithHeader(value);
                        return null;
                    case MIDDLE:
                        samples.appendSamples(value);
                        return null;
                    case LAST:
                        return samples.parseSamples(value);
                    default:
                        return samples.parseWithHeader(value);
                }
            default:
                // Any other command is delivered as its bytes read unsigned, so 0xFF becomes 255.
                int[] values = new int[value.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value[i] & 0xff;
                }
                return values;
        }
    }

    /**
     * Builds the value big-endian. An empty array gives 0, and with more than four bytes the
     * earliest ones are shifted out of the int.
     */
    private static int toInt(byte[] value) {
        int result = 0;
        for (byte b : value) {
            result = (result << 8) + (b & 0xff);
        }
        return result;
    }
}
