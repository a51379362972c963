/*
 * Builds music packets for playback status, track ranges, track ids, repeat and rhythm settings,
 * key presses and work modes 0, 1 and 2. Each one goes, with a connection index, to the
 * PacketListener from setListener. Multi-byte numbers are split high byte first. Short forms
 * without a connection index pass 0, and the work mode methods fix the mode and take only the
 * connection index.
 */
package app.bluetooth.command;

import app.bluetooth.packet.KeyCodes;
import app.bluetooth.packet.PacketBuilder;
import app.bt.callback.PacketListener;
import app.bt.command.BtCommand;

public class MusicCommands implements CommandTarget {

    /**
     * Null until setListener runs, and each send method calls onData on it directly.
     */
    private PacketListener listener;

    /**
     * Always sends work mode 1; connectIndex picks the connected speaker, it is not the mode.
     */
    public void setWorkModeOne(final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_WORK_MODE.ordinal(), 1), connectIndex);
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

    public void requestModeInfo(final int connectIndex) {
        // Passes null as the data array and builds through buildWithData rather than build.
        listener.onData(PacketBuilder.buildWithData((byte) BtCommand.APP_GET_MODE_INFO.ordinal(), null), connectIndex);
    }

    public void setMusicRangeParam(final int musicStart, final int musicEnd) {
        // Short form of setMusicRange, so the end-before-start check still applies.
        setMusicRange(musicStart, musicEnd, 0);
    }

    public void setMusicRange(final int musicStart, final int musicEnd,  final int connectIndex) {
        // Equal bounds are allowed. An end below the start throws before anything is sent.
        if (musicEnd < musicStart) {
            throw new RuntimeException("the end number less than start number");
        }
        int s = musicStart;
        // Splits each bound into high and low bytes. Start 300 gives sh 1 and s 44, and end 520
        // gives eh 2 and e 8.
        int sh = musicStart >> 8;
        s %= 256;
        sh %= 256;

        int e = musicEnd;
        int eh = musicEnd >> 8;
        e %= 256;
        eh %= 256;

        // Payload order is start high, start low, end high, end low, so 300 to 520 sends [1, 44,
        // 2, 8]. Bits above 16 are lost.
        byte[] payload = new byte[4];
        payload[0] = (byte) sh;
        payload[1] = (byte) s;
        payload[2] = (byte) eh;
        payload[3] = (byte) e;

        // The range goes out under BT_MUSIC_LIST.
        listener.onData(PacketBuilder.buildWithData((byte) BtCommand.BT_MUSIC_LIST.ordinal(), payload), connectIndex);
    }

    /**
     * BT_PLAY_STATUS
     */
    public void requestMusicStatus() {
        // Requests carry only the command byte, with no value or data.
        requestMusicStatus(0);
    }

    public void requestMusicStatus(final int connectIndex) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_PLAY_STATUS.ordinal()), connectIndex);
    }

    /**
     * BT_PLAY_MUSIC_TOTAL
     */

    public void requestMusicTotal() {
        requestMusicTotal(0);
    }

    public void requestMusicTotal(final int connectIndex) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_PLAY_MUSIC_TOTAL.ordinal()), connectIndex);
    }

    /**
     * BT_SET_KEY_VAL, K5
     */

    public void resetKey5() {
        setKey5(0);
    }

    public void setKey5(final int connectIndex) {
        // Key number 5 passes through KeyCodes.toKeyValue before it becomes the packet value.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 5)), connectIndex);
    }


    /**
     * BT_SET_KEY_VAL, K1
     */

    public void resetKey1() {
        setKey1(0);
    }

    public void setKey1(final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 1)), connectIndex);
    }


    /**
     * BT_SET_KEY_VAL, K4
     */

    public void resetKey4() {
        setKey4(0);
    }

    public void setKey4(final int connectIndex) {
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SET_KEY_VAL.ordinal(), KeyCodes.toKeyValue((byte) 4)), connectIndex);
    }

    /**
     * BT_WORK_MODE
     * work mode 0
     */

    public void resetWorkMode() {
        setWorkMode(0);
    }

    public void setWorkMode(final int connectIndex) {
        // Work mode 0 is fixed; the reset form sends to connection 0.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_WORK_MODE.ordinal(), 0), connectIndex);
    }


    /**
     * BT_PLAY_MUSICID - music ID sent in two bytes, high byte first
     */
    public void setMusicIdParam(int param) {
        // Forwards the id to setMusicId with connection 0.
        setMusicId(param, 0);
    }

    public void setMusicId(int param, final int connectIndex) {
        int m = param;
        // Same high-then-low split as the range. Id 258 gives m2 1 and m 2 and is sent as [1, 2];
        // only the low 16 bits count.
        int m2 = param >> 8;
        m %= 256;
        m2 %= 256;

        byte[] bytes = new byte[2];
        bytes[0] = (byte) m2;
        bytes[1] = (byte) m;
        listener.onData(PacketBuilder.buildWithData((byte) BtCommand.BT_PLAY_MUSICID.ordinal(), bytes), connectIndex);
    }


    /**
     * BT_REP_MODE
     * Set repeat mode
     */
    public void setRepeatModeParam(int param) {
        setRepeatMode(param, 0);
    }

    public void setRepeatMode(final int param, final int connectIndex) {
        // param is forwarded unchanged as the repeat mode value.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_REP_MODE.ordinal(), param), connectIndex);
    }


    /**
     * BT_RHYTHM_STATUS
     */

    public void setRhythmStatusParam(boolean param) {
        setRhythmStatus(param, 0);
    }

    public void setRhythmStatus(boolean param, final int connectIndex) {
        // true sends value 1 and false sends value 0 under BT_RHYTHM_STATUS.
        if (param) {
            listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_RHYTHM_STATUS.ordinal(), 1), connectIndex);
        } else {
            listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_RHYTHM_STATUS.ordinal(), 0), connectIndex);
        }
    }


    /**
     * BT_WORK_MODE
     * work mode 2
     */

    public void resetWorkModeTwo() {
        setWorkModeTwo(0);
    }

    public void setWorkModeTwo(final int connectIndex) {
        // Work mode 2 is fixed; connectIndex only picks the connected speaker.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_WORK_MODE.ordinal(), 2), connectIndex);
    }

    /**
     * BT_WORK_MODE
     * work mode 1
     */

    public void resetWorkModeOne() {
        // Passes connection 0 to setWorkModeOne, which always sends mode 1.
        setWorkModeOne(0);
    }
}
