package com.velmelix.hivi.util;

import java.util.Arrays;

public class ByteHelper {
    private static ByteHelper instance;

    /**
     * Lazily creates the single instance on first call.
     */
    public static ByteHelper getInstance() {
        if (instance == null) {
            instance = new ByteHelper();
        }
        return instance;
    }

    public void appendBytes(String key, byte[] data) {
        byte[] keyBytes = key.getBytes();
        System.arraycopy(data, 0, Arrays.copyOf(keyBytes, keyBytes.length + data.length), keyBytes.length, data.length);
    }

    public void clear() {
    }
}
