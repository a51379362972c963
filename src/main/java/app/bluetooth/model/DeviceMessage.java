package app.bluetooth.model;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceMessage implements Serializable {

    private Object value;

    /**
     * The device is not kept, and getValue returns null for this form.
     */
    public DeviceMessage(BluetoothDevice device) {

    }

    public DeviceMessage(Object msg, BluetoothDevice device) {
        value = msg;
    }


    public Object getValue() {
        return value;
    }
}
