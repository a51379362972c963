/*
 * Builds lamp packets for status, scene mode and one RGBW colour, and sends each one, with a
 * connection index, to the PacketListener from setListener. Only scene mode has a short form,
 * which uses connection 0.
 */
package app.bluetooth.command;

import app.bluetooth.packet.PacketBuilder;
import app.bt.callback.PacketListener;
import app.bt.command.BtCommand;

/**
 * Lamp commands:
 *     BT_LAMP_STATUS
 *     BT_SCENE_MODE
 *     BT_RGBW_VAL
 */
public class LampCommands extends CommandBase implements CommandTarget {

    private PacketListener listener;

    @Override
    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    /**
     * BT_LAMP_STATUS
     */
    public void setLampStatus(final int param, final int connectIndex) {
        // param becomes the packet value as it is, with no range check.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_LAMP_STATUS.ordinal(), param), connectIndex);
    }

    /**
     * BT_RGBW_VAL
     * r - red, g - green, b - blue, w - white
     */

    public void setRgbw(final int r, final int g, final int b, final int w, final int connectIndex) {
        // Four bytes in r, g, b, w order. Each channel keeps its low 8 bits, so 255 is sent as
        // byte -1 and 256 as 0.
        byte[] payload = new byte[4];
        payload[0] = (byte) r;
        payload[1] = (byte) g;
        payload[2] = (byte) b;
        payload[3] = (byte) w;
        listener.onData(PacketBuilder.buildWithData((byte) BtCommand.BT_RGBW_VAL.ordinal(), payload), connectIndex);
    }

    /**
     * BT_SCENE_MODE
     */

    public void setSceneModeParam(final int param) {
        setSceneMode(param, 0);
    }

    public void setSceneMode(final int param, final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SCENE_MODE.ordinal(), param), connectIndex);
    }

}
