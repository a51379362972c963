/*
 * Turns a key number into the value used with BT_SET_KEY_VAL by setting bit 0x80.
 */
package app.bluetooth.packet;

/**
 * Key numbers as the speaker takes them in BT_SET_KEY_VAL: 0x80 plus the key number, the form it
 * also reports its own keys in (0x81 play/pause, 0x82 previous, 0x83 next).
 */
public class KeyCodes {
    public static int toKeyValue(byte key) {
        return 0x80 | key;
    }
}
