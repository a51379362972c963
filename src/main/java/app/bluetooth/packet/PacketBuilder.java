/*
 * Builds outgoing frames: every helper ends in frame(), which writes the four header bytes and
 * copies the data after them.
 */
package app.bluetooth.packet;

/**
 * Builds the frames written to FFF1. Every frame, both ways, is
 * [command, flag, sub, length, data...]: command is the BtCommand ordinal; flag is 0 for a query
 * and 1 for a set (app to speaker), or the part of a reply (speaker to app: 0 whole, 1 first,
 * 2 middle, 3 last); sub qualifies the command (0xFF with BT_EQ_MODE: custom bands); length
 * counts the data bytes.
 */
public class PacketBuilder {
    /**
     * The same size is used on the receiving side to skip the header of incoming frames.
     */
    public static final int HEADER = 4;

    /** A query: the speaker answers with the command's current value. */
    public static byte[] build(byte cmd) {
        return frame(cmd, 0, (byte) 0, null);
    }

    public static byte[] buildWithValue(byte cmd, int value) {
        // Only the low 8 bits of value are kept, so 300 is sent as 44.
        return buildWithData(cmd, new byte[]{(byte) value});
    }

    /** A null data means no data bytes. */
    public static byte[] buildWithData(byte cmd, byte[] data) {
        return frame(cmd, 1, (byte) 0, data);
    }

    public static byte[] buildWithSubData(byte cmd, byte sub, byte[] data) {
        return frame(cmd, 1, sub, data);
    }

    /**
     * With three data bytes the result is 7 bytes: cmd, flag, sub, 3, then the data. Null or empty
     * data gives the 4-byte header alone with length 0.
     */
    public static byte[] frame(byte cmd, int flag, byte sub, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] frame = new byte[HEADER + length];
        frame[0] = cmd;
        frame[1] = (byte) flag;
        frame[2] = sub;
        frame[3] = (byte) length;
        if (length > 0) {
            System.arraycopy(data, 0, frame, HEADER, length);
        }
        return frame;
    }
}
