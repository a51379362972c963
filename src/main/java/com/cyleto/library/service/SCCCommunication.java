/*
 * Bound service that keeps several GATT connections in connectedGatts. A connection's position in
 * that list is the index callers pass to writeCharacteristic and disconnectAt. After connect,
 * onConnectionStateChange records the gatt and starts service discovery. onServicesDiscovered
 * enables notifications on FFF2, then on FFF8 300 ms later, and starts a handshake at 1 s. The
 * handshake writes six random bytes and expects a reply on the notify characteristic carrying a
 * derived key within 5 s; otherwise it disconnects. Incoming notifications go to dataSink, and
 * write completions go to writeCallback and a local broadcast. initialize must run before
 * connecting or writing.
 */
package com.cyleto.library.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import app.bt.callback.DeviceListener;
import app.bt.callback.PacketListener;
import app.bt.callback.ResultListener;
import app.bt.command.BtCommand;
import app.bluetooth.model.DeviceMessage;
import app.ota.DataBroadcaster;
import app.ota.OtaController;
import app.bluetooth.core.ota.OtaEventBridge;
import app.bluetooth.packet.PacketBuilder;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SCCCommunication extends Service {
    /**
     * Characteristics are resolved by putting a four-hex-digit short name into this same UUID
     * template, as enableNotification and writeCharacteristic do.
     */
    private static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID controlUuid = UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb"); //ota 控制
    public static final UUID noResponseUuid = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb"); // ota 发送数据
    public static final UUID notifyUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"); // 通知
    private LocalBinder binder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private LocalBroadcastManager localBroadcaster;
    /**
     * Appended in connection order; removing an entry shifts later indices down, so a caller's
     * index refers to the current order. The copy-on-write list tolerates GATT and timer callbacks
     * changing it while other code iterates.
     */
    private CopyOnWriteArrayList<BluetoothGatt> connectedGatts = new CopyOnWriteArrayList<>();
    private DeviceListener listener;
    private ResultListener writeCallback;
    private UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private DataBroadcaster dataSink;
    /**
     * Expected handshake reply byte per device; set when a handshake starts and removed when a
     * reply arrives.
     */
    private Map<BluetoothDevice, Byte> handshakeKeys = new ConcurrentHashMap<>();
    /**
     * One flag for all devices: the most recent handshake outcome decides which state code a later
     * disconnect reports.
     */
    private boolean handshakeOk = true;
    private OtaController commandSender;

    /**
     * Needs at least five payload bytes. Example: payload[1]=0x12 and payload[4]=0x21 give
     * mix=0x33; payload[3]=0x0F gives key 0x0F^0x33=0x3C. Sign extension to int does not change
     * the low byte kept by the cast.
     */
    private void computeHandshakeKey(BluetoothDevice device, byte[] payload) {
        int mix = payload[1] | payload[4];
        handshakeKeys.put(device, (byte) (payload[3] ^ mix));
    }

    private boolean isNotConnected(BluetoothGatt gatt) {
        if (connectedGatts.isEmpty()) {
            return true;
        }
        for (BluetoothGatt connectedGatt : connectedGatts) {
            if (connectedGatt.equals(gatt)) {
                return false;
            }
        }
        return true;
    }


    /**
     * The key is stored before the write, so a fast reply can already be checked. If the gatt is
     * not in connectedGatts, indexOf gives -1 and nothing is written, but the 5 s timeout is still
     * armed and will disconnect.
     */
    private void startHandshake(BluetoothGatt gatt) {
        byte[] payload = new byte[6];
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(payload);

        computeHandshakeKey(gatt.getDevice(), payload);
        writeCharacteristic("FFF1", PacketBuilder.buildWithData((byte) BtCommand.BT_HANDSHAKE.ordinal(), payload), connectedGatts.indexOf(gatt));
        Message msg = new Message();
        // Code 389 marks the handshake timeout; the device goes in obj so handleHandshake can
        // cancel only that device's timeout.
        msg.what = 389;
        msg.obj = gatt.getDevice();
        handler.sendMessageDelayed(msg, 5000);
    }

    private void handleHandshake(byte[] data, BluetoothDevice device) {
        // Notifications whose first byte is not the handshake command are ignored here; a
        // handshake reply must carry at least five bytes.
        if (BtCommand.BT_HANDSHAKE.ordinal() == data[0]) {
            handler.removeMessages(389, device);
            Byte b = handshakeKeys.remove(device);
            // The reply passes only if byte 4 equals the stored key. A missing key, for example a
            // second reply after the first removed it, counts as failure and disconnects.
            if (b != null && b == data[4]) {
                if (listener != null) {
                    // State 0 is reported again here; it was first reported when the link came up.
                    listener.onConnectionStateChanged(0, device);
                }
                handshakeOk = true;
            } else {
                handshakeOk = false;
                this.disconnect(device);
            }
        }

    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 389) {
                // Cleared before disconnecting, so the later STATE_DISCONNECTED callback reports
                // state 2 for this device.
                handshakeOk = false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                disconnect(device);// 超时无回复
                Log.e("TAG", "handshake timeout: ");
            }
        }
    };

    /**
     * Synchronized because the FFF2 and FFF8 calls come from different timer threads. Every
     * missing piece makes it return silently, and the descriptor write happens only if local
     * notification setup succeeded.
     */
    private synchronized void enableNotification(BluetoothGatt gatt, String uuidStr, boolean enable) {
        if (bluetoothAdapter == null) return;
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000" + uuidStr + "-0000-1000-8000-00805f9b34fb"));
        if (characteristic == null) return;
        if (!gatt.setCharacteristicNotification(characteristic, enable)) return;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Returns true once the GATT connection has been requested, not once it is established.
     * getRemoteDevice serves only as a check, and the passed device is the one connected.
     */
    public boolean connect(BluetoothDevice device) {
        final String address = device.getAddress();

        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        if (remoteDevice == null) {
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        device.connectGatt(this, false, gattCallback);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataSink = new DataBroadcaster();
        new OtaEventBridge(dataSink, this);
        commandSender = new OtaController(dataSink, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Disconnects and removes the last gatt for this device at once, so the later
     * STATE_DISCONNECTED callback finds nothing left to remove. The return value says whether
     * other connections remain, not whether the device was found.
     */
    public boolean disconnect(BluetoothDevice device) {
        if (bluetoothAdapter == null || connectedGatts.isEmpty()) {
            return false;
        }
        int index = -1;
        for (BluetoothGatt connectedGatt : connectedGatts) {
            if (connectedGatt.getDevice().equals(device)) {
                index = connectedGatts.indexOf(connectedGatt);
            }
        }
        if (index >= 0) {
            connectedGatts.get(index).disconnect();
            connectedGatts.remove(index);
        }

        return connectedGatts.size() > 0;
    }

    /**
     * Unlike disconnect, the entry stays in connectedGatts until the STATE_DISCONNECTED callback
     * removes it, so indices do not shift immediately.
     */
    public boolean disconnectAt(int index) {
        if (bluetoothAdapter == null || index < 0 || index >= connectedGatts.size()) {
            return false;
        }
        connectedGatts.get(index).disconnect();
        return connectedGatts.size() > 0;
    }

    /**
     * Also sets localBroadcaster, which onCharacteristicWrite needs. Returns false when no manager
     * or adapter is available, and writes and connects then do nothing.
     */
    public boolean initialize(Context context) {
        localBroadcaster = LocalBroadcastManager.getInstance(context);
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public void setWriteCallback(ResultListener writeCallback) {
        this.writeCallback = writeCallback;
    }

    /**
     * commandSender exists only after onCreate, which Android runs before the service can be
     * bound.
     */
    public void setOtaTransport(PacketListener transport) {
        commandSender.setTransport(transport);
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Map<String, Object> map = new HashMap<>();
            map.put("data", characteristic.getValue());
            map.put("device", gatt.getDevice());
            map.put("channl", characteristic.getUuid());
            dataSink.setData(map);

            // Control-characteristic notifications get no extra handling beyond dataSink.
            if (characteristic.getUuid().equals(controlUuid)) {

            } else if (characteristic.getUuid().equals(notifyUuid)) {
                handleHandshake(characteristic.getValue(), gatt.getDevice());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // writeCallback must already be set, as onServiceConnected does, before any write
            // completes. Both outcomes are reported, so the client's ready gate follows every
            // write.
            super.onCharacteristicWrite(gatt, characteristic, status);
            Intent intent = new Intent("BLUETOOTH_WRITE_STATE");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                intent.putExtra("BLUETOOTH_WRITE_STATE", new DeviceMessage(Boolean.TRUE, gatt.getDevice()));
                writeCallback.onResult(true);
            } else {
                intent.putExtra("BLUETOOTH_WRITE_STATE", new DeviceMessage(Boolean.FALSE, gatt.getDevice()));
                writeCallback.onResult(false);
            }
            localBroadcaster.sendBroadcast(intent);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    // Blocks the GATT callback thread for 500 ms before starting service
                    // discovery.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                gatt.discoverServices();
                // A gatt reported connected twice is kept only once, so its index stays stable.
                if (isNotConnected(gatt)) {
                    connectedGatts.add(gatt);
                }

                if (listener != null) {
                    listener.onConnectionStateChanged(0, gatt.getDevice());
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close releases the gatt, so a later reconnect needs a new connectGatt call.
                gatt.close();

                if (connectedGatts.contains(gatt)) {
                    connectedGatts.remove(gatt);
                }
                if (listener == null) {
                    return;
                }
                // State 2 is reported when the last handshake failed or timed out; otherwise state
                // 1 is reported.
                if (!handshakeOk) {
                    listener.onConnectionStateChanged(2, gatt.getDevice());
                } else {
                    listener.onConnectionStateChanged(1, gatt.getDevice());
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // The steps are spaced at 0, 300 and 1000 ms so the two descriptor writes and the
            // handshake write do not overlap; Android's GATT client handles one operation at a
            // time. Each Timer runs on its own thread.
            if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(serviceUuid) != null) {
                enableNotification(gatt, "FFF2", true);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        enableNotification(gatt, "FFF8", true);
                    }
                }, 300);

                // 发送握手包
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startHandshake(gatt);
                    }
                }, 1000);


            }
        }
    };

    /**
     * index 为设备的连接顺序
     * 例如A 在第一位连接，则为0，B在第二位，为1
     */
    public void writeCharacteristic(String characteristicNameHex, byte[] bytes, int index) {
        // Out-of-range indices and a missing adapter, service or characteristic all drop the write
        // silently.
        if (bluetoothAdapter == null || index < 0 || index >= connectedGatts.size()) return;
        BluetoothGatt gatt = connectedGatts.get(index);
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000" + characteristicNameHex + "-0000-1000-8000-00805f9b34fb"));
        if (characteristic == null) return;
        int properties = characteristic.getProperties();
        if ((properties | BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0) {
            // 检查 Notify 属性
            return;
        }

        characteristic.setValue(bytes);
        if (characteristic.getUuid().equals(noResponseUuid)) {
            // Only FFF9 is switched to write-without-response; other characteristics keep their
            // current write type.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else if (characteristic.getUuid().equals(controlUuid)) {
            // Writes to the OTA control characteristic are first passed to commandSender along
            // with the connection index.
            commandSender.resetState(bytes, index);
        }
        gatt.writeCharacteristic(characteristic);
        Log.e("TAG", "writeCharacteristicIndex: " + Arrays.toString(bytes));
    }

    /**
     * Returns the service instance itself, which is usable only by clients in the same process.
     */
    public class LocalBinder extends Binder {
        public SCCCommunication getService() {
            return SCCCommunication.this;
        }
    }
}
