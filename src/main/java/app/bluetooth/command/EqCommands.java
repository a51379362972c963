/*
 * Turns equalizer requests into BT_EQ_MODE packets and hands each one, with a connection index, to
 * the PacketListener from setListener. A request carries no value, a mode setting carries one
 * value, and a band setting carries a sub byte plus one byte per band. The one-argument forms use
 * connection 0.
 */
package app.bluetooth.command;

import app.bluetooth.packet.PacketBuilder;
import app.bt.callback.PacketListener;
import app.bt.command.BtCommand;

/**
 * Equalizer commands:
 *     BT_EQ_MODE
 */
public class EqCommands implements CommandTarget {

    /**
     * Null until setListener runs, and every send method dereferences it.
     */
    private PacketListener listener;

    @Override
    public void setListener(PacketListener listener) {
        this.listener = listener;
    }


    /**
     * BT_EQ_MODE
     */
    
    public void requestEqMode() {
        requestEqMode(0);
    }

    public void requestEqMode(final int connectIndex) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_EQ_MODE.ordinal()), connectIndex);
    }

    /**
     * Narrows each int to its low 8 bits, so 300 becomes 44 and 200 becomes -56. An empty array
     * gives an empty one.
     */
    private byte[] toBytes(int[] value) {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)value[i];
        }
        return bytes;
    }

    public void setEqBands(int[] value) {
        setEqBandsWithValue(value, 0);
    }

    public void setEqBandsWithValue(int[] value, int connectIndex) {
        byte[] bytes = toBytes(value);
        listener.onData(PacketBuilder.buildWithSubData(
                (byte) BtCommand.BT_EQ_MODE.ordinal(),
                (byte) -1,
                bytes
        ), connectIndex);
    }

    /**
     * BT_EQ_MODE with a mode value
     */
    public void setEqModeParam(final int param) {
        setEqModeParamValue(param, 0);
    }
    
    public void setEqModeParamValue(final int param, final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_EQ_MODE.ordinal(), param), connectIndex);
    }
}
