/*
 * Streams a firmware image to a Bluetooth device in 210-byte packets. Each packet is cut into
 * small chunks and closed by a control message with a sequence number and CRC. Replies reach
 * onData from the registry, are filtered to the control channel and dispatched by their first
 * byte. handleAck decides whether to resend or advance, then starts a new worker thread. A Handler
 * posts progress and 5-second timeouts, and outcomes leave as local broadcasts. setTransport must
 * be called before anything is sent.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import app.bt.callback.PacketListener;
import app.bt.callback.ProgressListener;
import app.bluetooth.model.DeviceMessage;

import com.cyleto.library.service.SCCCommunication;

import java.util.Arrays;
import java.util.Map;

public class OtaController implements DataListener {

    private ListenerRegistry source;
    private LocalBroadcastManager broadcaster;
    private BluetoothDevice device;
    private int channel;
    private PacketListener transport;
    private byte[] firmware;
    /**
     * Last sequence number the device acknowledged, 0 to 255 once set; it goes into each packet's
     * closing control message. The starting value of -1 matches no acknowledgement.
     */
    private int expectedSeq = -1;
    private byte[] retryBytes = new byte[2];
    /**
     * Next packet to send; its byte offset in firmware is index * size.
     */
    private int index = 0;
    private ProgressListener progressListener;
    private String packMode = "ONE_PACK_40_BYTE";// 每次发送多少packet数据
    private int size = 0;
    /**
     * Counts consecutive repeated acknowledgements; cleared whenever a new one is accepted.
     */
    private int retryCount = 0;
    private boolean start = false;//为false时发送线程直接返回
    /**
     * Bound to the looper of the thread that builds the controller, so its handling runs there,
     * not on the worker. Message 0 is progress, 1 the packet answer timeout and 2 the final result
     * timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 更新进度
                    if (progressListener != null) {
                        // Share of firmware sent: index 1 of a 500-byte image gives 1 * 210 / 500
                        // * 100 = 42.
                        progressListener.onProgress((int) (index * size / (firmware.length * 1.0F) * 100.0F));
                    }
                    break;
                case 1:
                case 2:// 应答超时
                    cancelUpgrade("DEVICE_UPGRADE_FINAL_RESULT", false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param source 源Object
     */
    public OtaController(ListenerRegistry source, Context context) {
        this.source = source;
        this.source.addListener(this);
        broadcaster = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Adds one byte to a CRC-16 with polynomial 0x1021, most significant bit first.
     */
    private short crcUpdate(short crc, byte a) {
        for (int i = 0; i < 8; i++) {
            // Compare the next message bit with the top bit of the crc.
            int feedback = (a << i ^ crc >> 8) & 0x80;
            crc <<= 1;
            if (feedback != 0) {
                crc ^= 0x1021;
            }
        }
        return crc;
    }

    /**
     * Makes sequence numbers above 127 compare correctly against expectedSeq.
     */
    private int[] toUnsigned(byte[] rawArray) {
        int[] unsignedArray = new int[rawArray.length];
        for (int i = 0; i < rawArray.length; i++) {
            unsignedArray[i] = rawArray[i] & 0xFF;
        }
        return unsignedArray;
    }

    private void handleAck(byte[] data, BluetoothDevice device) {
        if (data == null || data.length < 2) {
            return;
        }
        int[] unsignedArray = toUnsigned(data);
        handler.removeMessages(1);
        // After 255, an acknowledgement of 0 is the normal wraparound: the next packet goes out
        // without moving index.
        if (expectedSeq == 255 && unsignedArray[1] == 0) {
            expectedSeq = (unsignedArray[1]);
        } else if (expectedSeq == 255 && unsignedArray[1] != 0) {
            // Any other number after 255 means resend, so index steps back one; a second 0 in a
            // row below is treated the same way.
            index -= 1;
            if (index < 0) {
                index = unsignedArray[1];
            }
            expectedSeq = (unsignedArray[1]);
        } else if (expectedSeq == 0 && unsignedArray[1] == 0) {
            index -= 1;
            if (index < 0) {
                index = unsignedArray[1];
            }
            expectedSeq = (unsignedArray[1]);
        } else if (expectedSeq == unsignedArray[1]) {
            if (retryCount > 3) {
                cancelUpgrade("DEVICE_UPGRADE_FAILED_RETRY", true);
                return;
            }
            retryCount += 1;
            index -= 1;
            // From index 0 the step back would go negative, so index takes the acknowledged number
            // instead.
            if (index < 0) {
                index = unsignedArray[1];
            }
            expectedSeq = (unsignedArray[1]);
            startSend();

            // Skips the reset below so repeats keep accumulating.
            return;
        } else {
            // A new number acknowledges the last packet: record it and send the next.
            expectedSeq = (unsignedArray[1]);
        }
        startSend();
        retryCount = 0;
    }

    /**
     * Sends at most one packet per run, on its own thread.
     */
    private class NewWorker implements Runnable {

        private void sendData(int size, int packSize, int delay) {
            if (firmware == null) {
                return;
            }
            if (index * size < 0) {
                return;
            }
            // A remainder of zero or less means index is at or past the end of the firmware.
            if (firmware.length - index * size <= 0) {
                // No data left: send the end command and wait for the final result.
                transport.onMessage("BT_OTA_CTRL", new byte[]{(byte) 2,
                        retryBytes[0], retryBytes[1]}, channel);
                // The end command swaps the packet answer timeout for the final result timeout,
                // message 2.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(2, 5000);
                handler.sendEmptyMessage(0);
                return;
            }

            byte[] packetData;
            // Full packets are sent until only the remainder is left: for a 500-byte image,
            // indexes 0 and 1 take 210 bytes (500 - 210 - 80 = 210) and index 2 takes 500 % 210 =
            // 80.
            if (firmware.length - index * size - firmware.length % size >= size) {
                packetData = new byte[size];
            } else {
                packetData = new byte[firmware.length % size];
            }

            System.arraycopy(firmware, index * size, packetData, 0,
                    packetData.length);

            short crc = (short) 0xFFFF;
            for (int i = 0; i < packetData.length; i++)
                crc = crcUpdate(crc, packetData[i]);

            // Send crc as 2 bytes in network byte order.
            byte[] crcBytes = new byte[2];
            crcBytes[0] = (byte) ((crc >> 8) & 0xFF);
            crcBytes[1] = (byte) (crc & 0xFF);

            // Sends chunks of packSize with a pause of delay ms after each: 210 bytes at 40 gives
            // five 40-byte chunks and one of 10.
            int offset = 0;
            while (offset < packetData.length) {
                try {
                    if (offset + packSize < packetData.length) {
                        byte[] bytes = Arrays.copyOfRange(packetData, offset,
                                offset + packSize);
                        transport.onMessage("BT_OTA_SEND", bytes,
                                channel);
                    } else {
                        byte[] bytes = Arrays.copyOfRange(packetData, offset,
                                packetData.length);
                        transport.onMessage("BT_OTA_SEND", bytes,
                                channel);
                    }
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                offset += packSize;
            }

            // Control 5 with the last acknowledged sequence number (low 8 bits) and the CRC, high
            // byte first.
            transport.onMessage("BT_OTA_CTRL", new byte[]{(byte) 5,
                    (byte) expectedSeq, crcBytes[0], crcBytes[1]}, channel);
            index++;
            // Index advances before any answer, and handleAck steps it back if needed. No answer
            // within 5 seconds aborts via message 1.
            handler.sendEmptyMessageDelayed(1, 5000);
            handler.sendEmptyMessage(0);
        }

        @Override
        public void run() {
            if (!start) {
                return;
            }
            // Every mode uses 210-byte packets and differs only in chunk length and pause; an
            // unknown mode sends nothing.
            switch (packMode) {
                case "ONE_PACK_20_BYTE":
                    size = 210;
                    sendData(size, 20, 25);
                    break;
                case "ONE_PACK_30_BYTE":
                    size = 210;
                    sendData(size, 30, 50);
                    break;
                case "ONE_PACK_40_BYTE":
                    size = 210;
                    sendData(size, 40, 50);
                    break;
                case "ONE_PACK_50_BYTE":
                    size = 210;
                    sendData(size, 50, 65);
                    break;
                case "ONE_PACK_60_BYTE":
                    size = 210;
                    sendData(size, 60, 80);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param transport the link client: control bytes go out as BT_OTA_CTRL, packet data as BT_OTA_SEND
     */
    public void setTransport(PacketListener transport) {
        this.transport = transport;
    }

    private void startSend() {
        new Thread(new NewWorker()).start();
    }

    /**
     * Always sends control 2 and broadcasts the given action with isRetry set to retry and the
     * last device seen.
     */
    private void cancelUpgrade(String action, boolean retry) {
        Intent intent = new Intent();
        // Uses the same control code 2 as the end command, without its two trailing bytes.
        transport.onMessage("BT_OTA_CTRL", new byte[]{(byte) 2}, channel);
        intent.setAction(action);
        intent.putExtra("isRetry", retry);
        intent.putExtra("device", device);
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onData(Map data) {
        // Maps from any other channel are ignored.
        if (data.get("channl").equals(SCCCommunication.controlUuid)) {
            BluetoothDevice device = (BluetoothDevice) data.get("device");
            handleResponse((byte[]) data.get("data"), device);
        }
    }

    public void resetState(byte[] data, int connectIndex) {
        if (data == null || data.length < 1) {
            return;
        }
        int header = data[0];
        // Header 2 drops the packet timeout, stops new workers from sending and detaches the
        // progress listener.
        if (header == 2) {
            handler.removeMessages(1);
            start = false;
            progressListener = null;
        }
    }

    public void handleResponse(byte[] data, BluetoothDevice device) {
        if (data == null || data.length < 1) {
            return;
        }
        Intent intent = new Intent();
        // Kept so cancelUpgrade reports the device of the latest reply.
        this.device = device;
        int header = data[0];

        switch (header) {

            case 3:// 升级结果
                if (data.length < 2) {
                    break;
                }
                switch (data[1]) {
                    case 0:
                        intent.setAction("DEVICE_UPGRADE_FAILED");
                        break;

                    case 1:
                        intent.setAction("DEVICE_UPGRADE_SUCC");
                        break;
                    default:
                        break;
                }
                break;

            case 5:// 数据包应答

                handleAck(data, device);
                break;
            case 4:// 最终结果
                // Cancels the timeout set after the end command.
                handler.removeMessages(2);
                intent.setAction("DEVICE_UPGRADE_FINAL_RESULT");
                DeviceMessage msg = null;
                if (data.length < 2) {
                    break;
                }
                if (data[1] == 0) {
                    msg = new DeviceMessage(false, device);
                    intent.putExtra("DEVICE_UPGRADE_FINAL_RESULT", msg);
                } else if (data[1] == 1) {
                    msg = new DeviceMessage(true, device);
                    intent.putExtra("DEVICE_UPGRADE_FINAL_RESULT", msg);
                }
                break;
            default:
                break;

        }
        // Every header except 5 is broadcast, including unknown ones.
        if (data[0] != 5)
            broadcaster.sendBroadcast(intent);
    }


}
