/*
 * Sends key 1 and work mode 4 packets, each with a connection index, to the PacketListener from
 * setListener. The reset forms pass connection 0.
 */
package app.bluetooth.command;

import app.bluetooth.packet.KeyCodes;
import app.bluetooth.packet.PacketBuilder;
import app.bt.callback.PacketListener;
import app.bt.command.BtCommand;

/**
 * Mode commands:
 *     BT_SET_KEY_VAL
 *     BT_WORK_MODE
 */
public class ModeCommands implements CommandTarget {

    /**
     * Must be set through setListener before any send, or the call throws NullPointerException.
     */
    private PacketListener listener;

    @Override
    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    /**
     * BT_SET_KEY_VAL, K1
     */

    public void resetKey1() {
        setKey1(0);
    }

    public void setKey1(final int connectIndex) {
        // Uses the same key number 1 conversion as MusicCommands.setKey1, so both send matching
        // packets.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 1)), connectIndex);
    }

    /**
     * BT_WORK_MODE
     * Work mode 4
     */

    public void resetWorkMode() {
        setWorkMode(0);
    }

    public void setWorkMode(final int connectIndex) {
        // Work mode 4 is fixed here; connectIndex only picks the connected speaker.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_WORK_MODE.ordinal(), 4), connectIndex);
    }

}
