package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.bt.callback.DeviceListener;
import app.bt.callback.PacketListener;

/**
 * BT callback adapter with empty defaults
 */
public abstract class DeviceCallbackAdapter implements PacketListener {

    public void onDeviceFound(BluetoothDevice device) {
    }

    /**
     * Returns true by default; subclasses override only the callbacks they use.
     */
    public boolean onConnectionState(int state) {
        return true;
    }

    public void onConnected() {
    }

    public void onConfigUpdated(DeviceListener deviceListener) {
    }
}
