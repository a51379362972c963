package app.bluetooth.command;

import app.bluetooth.packet.KeyCodes;
import app.bluetooth.packet.PacketBuilder;
import app.bt.callback.PacketListener;
import app.bt.command.BtCommand;

public class MusicCommands implements CommandTarget {

    private PacketListener listener;

    /**
     * Always sends work mode 1; p1 is the callback code, not the mode.
     */
    public void setWorkModeOne(final int p1) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_WORK_MODE.ordinal(), 1), p1);
    }

    @Override
    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public void requestModeInfo() {
        requestModeInfo(0);
    }

    /**
     * APP_GET_MODE_INFO
     */

    public void requestModeInfo(final int cb) {
        // Passes null as the data, leaving payload handling to buildWithData.
        listener.onData(PacketBuilder.buildWithData((byte) BtCommand.APP_GET_MODE_INFO.ordinal(), null), cb);
    }

    public void setMusicRangeParam(final int musicStart, final int musicEnd) {
        setMusicRange(musicStart, musicEnd, 0);
    }

    public void setMusicRange(final int musicStart, final int musicEnd,  final int cb) {
        // An equal start and end are allowed; an end below start throws before anything is sent.
        if (musicEnd < musicStart) {
            throw new RuntimeException("the end number less than start number");
        }
        int s = musicStart;
        // Each number is sent as two bytes, high first. For example, 300 gives 0x01, 0x2C; bits
        // above 65535 are lost.
        int sh = musicStart >> 8;
        s %= 256;
        sh %= 256;

        int e = musicEnd;
        int eh = musicEnd >> 8;
        e %= 256;
        eh %= 256;

        // The layout is start high, start low, end high, end low.
        byte[] payload = new byte[4];
        payload[0] = (byte) sh;
        payload[1] = (byte) s;
        payload[2] = (byte) eh;
        payload[3] = (byte) e;

        listener.onData(PacketBuilder.buildWithData((byte) BtCommand.BT_MUSIC_LIST.ordinal(), payload), cb);
    }

    /**
     * BT_PLAY_STATUS
     */
    public void requestMusicStatus() {
        requestMusicStatus(0);
    }

    public void requestMusicStatus(final int cb) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_PLAY_STATUS.ordinal()), cb);
    }

    /**
     * BT_PLAY_MUSIC_TOTAL
     */

    public void requestMusicTotal() {
        requestMusicTotal(0);
    }

    public void requestMusicTotal(final int cb) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_PLAY_MUSIC_TOTAL.ordinal()), cb);
    }

    /**
     * BT_SET_KEY_VAL, K5
     */

    public void resetKey5() {
        setKey5(0);
    }

    public void setKey5(final int cb) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 5)), cb);
    }


    /**
     * BT_SET_KEY_VAL, K1
     */

    public void resetKey1() {
        setKey1(0);
    }

    public void setKey1(final int cb) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 1)), cb);
    }


    /**
     * BT_SET_KEY_VAL, K4
     */

    public void resetKey4() {
        setKey4(0);
    }

    public void setKey4(final int cb) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 4)), cb);
    }

    /**
     * BT_WORK_MODE
     * work mode 0
     */

    public void resetWorkMode() {
        setWorkMode(0);
    }

    public void setWorkMode(final int cb) {
        // Work mode 0 is fixed; the reset form also passes callback code 0.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_WORK_MODE.ordinal(), 0), cb);
    }


    /**
     * BT_PLAY_MUSICID - music ID sent in two bytes, high byte first
     */
    public void setMusicIdParam(int param) {
        setMusicId(param, 0);
    }

    public void setMusicId(int param, final int cb) {
        int m = param;
        // Split the same way as setMusicRange. For example, ID 1000 gives 0x03, 0xE8.
        int m2 = param >> 8;
        m %= 256;
        m2 %= 256;

        byte[] bytes = new byte[2];
        bytes[0] = (byte) m2;
        bytes[1] = (byte) m;
        listener.onData(PacketBuilder.buildWithData((byte) BtCommand.BT_PLAY_MUSICID.ordinal(), bytes), cb);
    }


    /**
     * BT_REP_MODE
     * Set repeat mode
     */
    public void setRepeatModeParam(int param) {
        setRepeatMode(param, 0);
    }

    public void setRepeatMode(final int param, final int cb) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_REP_MODE.ordinal(), param), cb);
    }


    /**
     * BT_RHYTHM_STATUS
     */

    public void setRhythmStatusParam(boolean param) {
        setRhythmStatus(param, 0);
    }

    public void setRhythmStatus(boolean param, final int cb) {
        // true sends value 1 and false sends value 0.
        if (param) {
            listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_RHYTHM_STATUS.ordinal(), 1), cb);
        } else {
            listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_RHYTHM_STATUS.ordinal(), 0), cb);
        }
    }


    /**
     * BT_WORK_MODE
     * work mode 2
     */

    public void resetWorkModeTwo() {
        setWorkModeTwo(0);
    }

    public void setWorkModeTwo(final int cb) {
        // Work mode 2 is fixed; cb is only the callback code.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_WORK_MODE.ordinal(), 2), cb);
    }

    /**
     * BT_WORK_MODE
     * work mode 1
     */

    public void resetWorkModeOne() {
        // Passes callback code 0 to setWorkModeOne, which always sends mode 1.
        setWorkModeOne(0);
    }
}
