/*
 * Bridges callers to the bound SCCCommunication service and paces outgoing writes. The constructor
 * binds the service. onMessage and onData turn channels into characteristic names and queue
 * packets in pendingPackets. Once the binder arrives, onServiceConnected wires the listener, the
 * write callback and the OTA transport, then starts sendTask. sendTask polls every 30 ms and
 * writes the head packet only while ready is true. Each write clears ready. It is restored by
 * onResult from the service's write callback, or by a 3 s timeout message. release stops the loop
 * and unbinds.
 */
package com.cyleto.library.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import app.bluetooth.BaseCallback;
import app.bt.callback.DeviceListener;
import app.bt.callback.ResultListener;
import app.bluetooth.model.ResponsePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类名：CommunicationClient
 * 功能：提供与BLE设备通信的基本功能
 * 说明：该类封装了蓝牙适配器的使用，提供了连接BLE服务、发送数据包等功能
 */
public class CommunicationClient extends BaseCallback implements ResultListener {
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private SCCCommunication service;
    /**
     * FIFO of packets waiting to be written; index 0 is always the next one sent, and the queue is
     * emptied whenever it holds more than 20 entries.
     */
    private List<ResponsePacket> pendingPackets = new ArrayList<>();
    /**
     * Gate shared by sendTask, onResult and the timeout handler; it starts true so the first
     * queued packet goes out as soon as the loop runs.
     */
    private boolean ready = true;
    private DeviceListener listener;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is SCCCommunication's LocalBinder, which only holds when
            // the service runs in the same process.
            CommunicationClient.this.service = ((SCCCommunication.LocalBinder) service).getService();
            if (CommunicationClient.this.service != null) {
                // Must precede any write or connect, because the service's Bluetooth adapter stays
                // null until initialize runs.
                CommunicationClient.this.service.initialize(context);
                if (listener != null) {
                    // A listener given to setListener before binding completed was only stored, so
                    // it is handed over here.
                    CommunicationClient.this.service.setListener(listener);
                }
                CommunicationClient.this.service.setWriteCallback(CommunicationClient.this);
                CommunicationClient.this.service.setOtaTransport(CommunicationClient.this);
                // The polling loop starts only now, so packets queued earlier wait until the
                // service exists.
                sendingHandler.post(sendTask);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVICE_SUCCESS"));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // sendTask keeps polling after this but skips writing while service is null; queued
            // packets stay in place.
            CommunicationClient.this.service = null;
        }
    };
    /**
     * Any message sets ready again; the only message sent here is the what=1 timeout from
     * sendTask.
     */
    private Handler sendingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ready = true;
        }
    };

    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            // All three must hold; otherwise this tick sends nothing and only reschedules itself.
            if (pendingPackets.size() > 0 && service != null && ready) {
                ResponsePacket responsePacket = pendingPackets.get(0);
                Log.e("TAG", "sendRunnable: " + Arrays.toString(responsePacket.getPayload()));
                service.writeCharacteristic(responsePacket.getName(), responsePacket.getPayload(), responsePacket.getConnectIndex());
                // The packet is dropped from the queue right after the write call, whatever the
                // write's outcome, so a failed write is not retried.
                pendingPackets.remove(0);
                ready = false;
                // Only one timeout stays pending. Example: a write at t=0 arms a release at
                // t=3000. If onResult(true) comes at t=40, the next tick near t=60 writes again
                // and re-arms the timeout for about t=3060.
                sendingHandler.removeMessages(1);
                sendingHandler.sendEmptyMessageDelayed(1, 3000);// 超时后恢复发送
            }
            // Reschedules unconditionally, so the loop runs every 30 ms until release removes it.
            sendingHandler.postDelayed(sendTask, 30);
        }
    };
    private Context context;

    public CommunicationClient(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a BluetoothManager the service is never bound, so service stays null and queued
        // packets are never written.
        if (bluetoothManager == null) {
            return;
        }

        bluetoothAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? bluetoothManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        Intent gattServiceIntent = new Intent(context, SCCCommunication.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later through
        // serviceConnection, not during this constructor.
        context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * @param channel      通道
     * @param data         发送数据
     * @param connectIndex 设备在连接列表中的序号
     */
    @Override
    public void onMessage(String channel, byte[] data, int connectIndex) {
        // Overflow policy: if more than 20 packets are waiting, all of them are discarded before
        // the new one is added, so the queue never exceeds 21.
        if (pendingPackets.size() > 20) {
            pendingPackets.clear();
        }
        switch (channel) {
            // Named channels map to characteristic short names. BT_OTA_SEND skips the queue and
            // the ready gate and is written directly, and it is dropped if no service is bound.
            case "BT_OTA_CTRL":
                pendingPackets.add(new ResponsePacket("FFF8", data, connectIndex));
                break;
            case "TEST_BOX":
                pendingPackets.add(new ResponsePacket("FFFE", data, connectIndex));
                break;
            case "BT_OTA_SEND":
                if (service != null) {
                    service.writeCharacteristic("FFF9", data, connectIndex);
                }
                break;
            default:
                // Any other channel string is used as the characteristic short name itself.
                pendingPackets.add(new ResponsePacket(channel, data, connectIndex));
                break;
        }

    }


    @Override
    public void onData(byte[] data, int connectIndex) {
        if (pendingPackets.size() > 20) {
            pendingPackets.clear();
        }

        // Unlike onMessage, data arriving before the service is bound is discarded rather than
        // queued.
        if (service != null) {
            pendingPackets.add(new ResponsePacket("FFF1", data, connectIndex));
            Log.e("TAG", "sendData: " + Arrays.toString(data));
        }
    }

    @Override
    public void onResult(boolean result) {
        // A false result keeps sending paused until the 3 s timeout message set by sendTask flips
        // ready back to true.
        ready = result;//数据同步发送
    }


    /**
     * Requires a bound service; service is null before onServiceConnected and after a disconnect.
     */
    public void connect(BluetoothDevice device) {
        service.connect(device);
    }

    /**
     * Returns whether the service still holds any connection, not whether this index was valid.
     */
    public boolean disconnectAt(int index) {
        return service.disconnectAt(index);
    }

    /**
     * Stops the polling loop; any packets still queued are left unsent.
     */
    public void release() {
        sendingHandler.removeCallbacks(sendTask);
        context.unbindService(serviceConnection);
    }

    /**
     * Does nothing without an adapter or when Bluetooth is already on.
     */
    public void enableBluetooth() {
        if (bluetoothAdapter == null) return;
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

    }

    public void setListener(DeviceListener listener) {
        // Stored so onServiceConnected can apply it if the service is not bound yet.
        this.listener = listener;
        if (service != null) {
            service.setListener(listener);
        }
    }
}
