/*
 * Wraps a serializable value of type T. The device-only constructor leaves the value null, so
 * getValue then returns null.
 */
package app.bluetooth.model;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceMessage<T> implements Serializable {

    private T value;

    public DeviceMessage(BluetoothDevice device) {

    }

    public DeviceMessage(T msg, BluetoothDevice device) {
        value = msg;
    }


    public T getValue() {
        return value;
    }
}
