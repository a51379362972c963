/*
 * Builds FM radio, key and work mode packets and sends each one, with a connection index, to the
 * PacketListener held from setListener. The command byte is the ordinal of a BtCommand constant,
 * so reordering that enum changes what is sent. Each public sender has a short form that passes
 * connection 0, and the request forms send only the command byte.
 */
package app.bluetooth.command;

import app.bluetooth.packet.KeyCodes;
import app.bluetooth.packet.PacketBuilder;
import app.bt.callback.PacketListener;
import app.bt.command.BtCommand;

/**
 * FM commands:
 *     BT_FM_CUR_CH
 *     BT_FM_FREQ
 *     BT_FM_LIST
 *     BT_FM_TOTAL_CH
 *     BT_SET_KEY_VAL
 *     BT_WORK_MODE
 */
public class FmCommands extends CommandBase implements CommandTarget{

    /**
     * Set by setListener, for example from ConnectionManager.attach. Calling a send method before
     * that throws NullPointerException.
     */
    private PacketListener listener;

    @Override
    public void setListener(PacketListener listener) {
       this.listener = listener;
    }

    //BT_FM_FREQ
     
    public void requestFmFreq() {
        requestFmFreq(0);
    }
     
    public void requestFmFreq(final int connectIndex) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_FM_FREQ.ordinal()), connectIndex);
    }


    //BT_FM_LIST
     
    public void requestFmList() {
        requestFmList(0);
    }
     
    public void requestFmList(final int connectIndex) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_FM_LIST.ordinal()), connectIndex);
    }


    //BT_FM_TOTAL_CH
     
    public void requestFmTotalChannels() {
        requestFmTotalChannels(0);
    }
     
    public void requestFmTotalChannels(final int connectIndex) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_FM_TOTAL_CH.ordinal()), connectIndex);
    }


    //BT_SET_KEY_VAL, K11
     
    public void resetFmKey11() {
        // The reset forms only forward to their setter with connection 0, and nothing is cleared
        // locally.
        setFmKey11(0);
    }
     
    public void setFmKey11(final int connectIndex) {
        // The key number 11 goes through KeyCodes.toKeyValue before it becomes the packet value.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 11)), connectIndex);
    }

    //BT_SET_KEY_VAL, K1
     
    public void resetFmKey1() {
        setFmKey1(0);
    }
     
    public void setFmKey1(final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 1)), connectIndex);
    }

    //BT_SET_KEY_VAL, K12
     
    public void resetFmKey12() {
        setFmKey12(0);
    }
     
    public void setFmKey12(final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 12)), connectIndex);
    }

    public void setFmCurrentChannelParam(final int param) {
        // Forwards param unchanged, with connection 0.
        setFmCurrentChannel(param, 0);
    }

    //Set FM channel
    public void setFmCurrentChannel(final int param, final int connectIndex) {
        // param is passed as the channel value unchanged, with no range check here.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_FM_CUR_CH.ordinal(), param), connectIndex);
    }

    public void setFmFrequencyParam(final float param) {
        setFmFrequency(param, 0);
    }

    //Set FM frequency, sent as hundredths in two bytes, high byte first
    public void setFmFrequency(final float param, final int connectIndex) {
        // Scales to hundredths and truncates toward zero, so 87.5 gives 8750.
        int freq = (int) (param * 100);
        // Only the low 16 bits of freq are kept. For example, 8750 splits into bytes[0] = 34 and
        // bytes[1] = 46, since 34 * 256 + 46 = 8750.
        byte[] bytes = new byte[2];
        bytes[1] = (byte) (freq % 256);
        bytes[0] = (byte) ((freq >> 8) % 256);

        // Sends the two-byte array through buildWithData, not the buildWithValue path used by the
        // other setters here.
        listener.onData(PacketBuilder.buildWithData((byte) BtCommand.BT_FM_FREQ.ordinal(), bytes), connectIndex);
    }


    //BT_WORK_MODE: mode 3
    public void resetWorkMode() {
        setWorkMode(0);
    }
     
    public void setWorkMode(final int connectIndex) {
        // Work mode 3 is fixed here; connectIndex only picks the connected speaker.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_WORK_MODE.ordinal(), 3), connectIndex);
    }

    //BT_SET_KEY_VAL, K16
    public void resetFmKey16() {
        setFmKey16(0);
    }
     
    public void setFmKey16(final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 16)), connectIndex);
    }

    //BT_SET_KEY_VAL, K16
    public void resetFmKey16Alt() {
        setFmKey16Alt(0);
    }
     
    public void setFmKey16Alt(final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 16)), connectIndex);
    }

}
