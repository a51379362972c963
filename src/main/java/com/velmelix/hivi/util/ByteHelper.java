/*
 * Lazily creates one shared instance that prefixes data arrays with a string's bytes.
 */
package com.velmelix.hivi.util;

import java.util.Arrays;

public class ByteHelper {
    private static ByteHelper instance;

    public static ByteHelper getInstance() {
        if (instance == null) {
            instance = new ByteHelper();
        }
        return instance;
    }

    /**
     * Returns the key's bytes followed by data.
     */
    public byte[] appendBytes(String key, byte[] data) {
        byte[] keyBytes = key.getBytes();
        // Example: key "ab" and data {1, 2} yield {'a', 'b', 1, 2}; copyOf pads with zeros, which
        // arraycopy then overwrites.
        byte[] bytes = Arrays.copyOf(keyBytes, keyBytes.length + data.length);
        System.arraycopy(data, 0, bytes, keyBytes.length, data.length);
        return bytes;
    }

    public void clear() {
    }
}
