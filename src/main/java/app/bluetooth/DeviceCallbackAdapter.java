package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.bt.callback.DeviceListener;
import app.bt.callback.PacketListener;

/**
 * BT callback adapter with empty defaults
 */
public abstract class DeviceCallbackAdapter implements PacketListener {

    public void connect(BluetoothDevice device) {
    }

    /**
     * Returns true by default; subclasses override only the methods they use.
     */
    public boolean disconnectAt(int connectIndex) {
        return true;
    }

    public void release() {
    }

    public void setListener(DeviceListener deviceListener) {
    }
}
