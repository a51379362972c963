/*
 * Extends DeviceCallbackAdapter with a state field set to 0 at construction. onMessage reads only
 * the first data byte, which requires a non-empty array, and onData has an empty body.
 */
package com.cyleto.library.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.bluetooth.DeviceCallbackAdapter;

public class SppCommunication extends DeviceCallbackAdapter {
    private int state;

    public SppCommunication(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        state = 0;
    }

    @Override
    public void onMessage(String channel, byte[] data, int index) {
        byte b = data[0];
    }

    @Override
    public void onData(byte[] data, int index) {

    }

}
