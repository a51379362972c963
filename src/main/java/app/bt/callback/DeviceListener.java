package app.bt.callback;

import android.bluetooth.BluetoothDevice;

/**
 * <p>ClassName:DeviceListener<p>
 * <p>Description:设备搜索回调接口<p>
 *
 */
public interface DeviceListener {
    /**
     * 找到设备
     * @param connectIndex
     * @param device 设备
     */
    void onDeviceFound(int connectIndex, BluetoothDevice device);
}
