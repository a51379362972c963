package app.bt.callback;

import android.bluetooth.BluetoothDevice;

/**
 * <p>ClassName:DeviceListener<p>
 * <p>Description:连接状态回调接口<p>
 *
 */
public interface DeviceListener {
    /**
     * 连接状态改变
     * @param status 0 已连接, 1 已断开, 2 握手失败后断开
     * @param device 设备
     */
    void onConnectionStateChanged(int status, BluetoothDevice device);
}
