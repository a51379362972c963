/*
 * Wraps either a BLE client or a classic SPP connection behind one object, chosen once by the
 * constructor's mode, and turns each request or setting into a command packet. Every request
 * method builds bytes with PacketBuilder from a BtCommand ordinal and passes them to
 * packetSink.onData with a connect index; overloads without an index use 0. connect,
 * disconnectDevice and release go to whichever service the mode created, and that service also
 * gets the DeviceListener for connection-state callbacks.
 */
package app.bt.link;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import app.bt.callback.DeviceListener;
import app.bt.callback.PacketListener;
import app.bt.command.BtCommand;
import app.bluetooth.packet.PacketBuilder;

import com.cyleto.library.service.CommunicationClient;
import com.cyleto.library.service.SppCommunication;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>ClassName:DeviceLink<p>
 *
 */
public class DeviceLink {
    /**
     * The constructor, connect, disconnectDevice and release treat every value except 2 as BLE.
     */
    private int mode = 0;
    /**
     * Set by the constructor to the same object as leService or ecService, so every command packet
     * reaches the transport the mode selected.
     */
    public PacketListener packetSink;
    private CommunicationClient leService;
    private SppCommunication ecService;
    private DeviceListener deviceListener;
    /**
     * Cleared, together with stateDelayMap, only when a BLE disconnectAt call returns false.
     */
    private Map<String,String> stateMap =new HashMap<>();
    private Map<String,String> stateDelayMap =new HashMap<>();

    /**
     * 构造
     * @param mode 1、其他值为BLE，2为经典蓝牙
     * @param deviceListener
     */
    public DeviceLink(Context context, int mode, DeviceListener deviceListener) {
        int version=Build.VERSION.SDK_INT;
        this.mode = mode;
        this.deviceListener = deviceListener;
        // Both BLE branches throw a RuntimeException below API 18, so a BLE DeviceLink is never
        // built on older phones.
        if (mode == 1) {
            if (version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                throw new RuntimeException("This phone nonsupport Bluetooth Low Energy device");
            }
            leService = new CommunicationClient(context);
            packetSink = leService;
            leService.setListener(deviceListener);
        } else if (mode == 2) {
            ecService = new SppCommunication(context);
            packetSink = ecService;
            ecService.setListener(deviceListener);
        } else {
            if (version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                throw new RuntimeException("This phone nonsupport Bluetooth Low Energy device");
            }
            leService = new CommunicationClient(context);
            packetSink = leService;
            leService.setListener(deviceListener);
        }

    }

    /**
     * 连接
     * @param bluetoothDevice
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        if (mode != 2) {
            // For every BLE mode the constructor has already thrown below API 18, so this holds
            // whenever leService exists.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                leService.connect(bluetoothDevice);
            }
        } else {
        ecService.connect(bluetoothDevice);
        }
    }

    /**
     * 断开连接点0
     */
    /************************** 功能函数 ****************************/
    public boolean disconnect() {
        return disconnectDevice(0);
    }

    /**
     * 断开单个设备
     * @param connectIndex
     * @return
     */
    public boolean disconnectDevice(int connectIndex) {
        // The result of disconnectAt only decides whether the state maps are cleared; the method
        // returns true whatever either service reports.
        if (mode != 2) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if(leService.disconnectAt( connectIndex)){
                }else {
                    stateMap.clear();
                    stateDelayMap.clear();
                }
            }
        } else {
            ecService.disconnectAt(connectIndex);
        }
        return true;
    }

    /**
     * 请求获取A2DP连接断开状态
     */
    public void requestA2dpStatus() {
        requestA2dpStatus(0);
    }

    public void requestA2dpStatus(int connectIndex) {
        // BT_A2DP_STATUS has ordinal 20, so the command byte given to build is 20.
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_A2DP_STATUS.ordinal()), connectIndex);
    }

    /**
     * 获取模式信息
     * <p>
     */
    public void requestModeInfo() {
        requestModeInfo(0);
    }

    public void requestModeInfo(int connectIndex) {
        // Mode info and sub-config are sent through buildWithData with a null payload instead
        // of build.
        packetSink.onData(PacketBuilder.buildWithData((byte) BtCommand.APP_GET_MODE_INFO.ordinal(), null), connectIndex);
    }

    /**
     * 请求获取设备状态
     */
    public void requestDeviceStatus() {
        requestDeviceStatus(0);
    }

    public void requestDeviceStatus(int connectIndex) {
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_DEVICE_STATUS.ordinal()), connectIndex);
    }


    /**
     * 请求获取设备电压。
     */
    public void requestDeviceVoltage() {
        requestDeviceVoltage(0);
    }

    public void requestDeviceVoltage(int connectIndex) {
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_DEV_VOLTAGE.ordinal()), connectIndex);
    }

    /**
     * 获取设备的工作模式
     */
    public void requestWorkMode() {
        requestWorkMode(0);
    }

    public void requestWorkMode(int connectIndex) {
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_WORK_MODE.ordinal()), connectIndex);
    }

    /**
     * 获取从机配置
     */
    public void requestSubConfig() {
        requestSubConfig(0);
    }

    public void requestSubConfig(int connectIndex) {
        packetSink.onData(PacketBuilder.buildWithData((byte) BtCommand.BT_SUB_CFG.ordinal(), null), connectIndex);

    }

    public void requestVolume() {
        requestVolume(0);
    }

    /**
     * 获取音量
     * @param connectIndex
     */
    public void requestVolume(int connectIndex) {
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_VOLUME.ordinal()), connectIndex);
    }

    /**
     * 释放所有连接及资源
     */
    public void release() {
        if (mode != 2) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                leService.release();
            }
        } else {
            ecService.release();
        }
    }

    /**
     * The Bluetooth service is bound: switch the adapter on if it is off.
     */
    public void onServiceReady() {
        // leService is null in mode 2, so the adapter is switched on here only for BLE links.
        if (leService != null) {
            leService.enableBluetooth();
        }
    }

    /**
     * Unlike the request methods that come in pairs, this one and the two below always target
     * connect index 0.
     */
    public void requestMuteStatus() {
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_MUTE_STATUS.ordinal()), 0);
    }

    /**
     * 获取高音、低音
     */
    public void requestToneLevels() {
        // Sends two separate packets, treble first and then bass, each through its own onData
        // call.
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_VOLUME_TREBLE.ordinal()), 0);
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_VOLUME_BASS.ordinal()), 0);
    }

    public void requestLampScene() {
        packetSink.onData(PacketBuilder.build((byte) BtCommand.BT_SCENE_MODE.ordinal()), 0);
    }

    public void setVolume(int volume) {
        setVolume(volume, 0);
    }

    /**
     * 设置音量
     * @param volume
     * @param connectIndex
     */
    public void setVolume(int volume, int connectIndex) {
        // The volume is passed to buildWithValue unchecked, and no range is enforced here.
        packetSink.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_VOLUME.ordinal(), volume), connectIndex);
    }

    public void setShake(int shake) {
        setShake(shake, 0);
    }

    /**
     * 设置摇一摇
     * @param shake
     * @param connectIndex
     */
    public void setShake(int shake, int connectIndex) {
        // Built the same way as setVolume, with BT_SHAKE as the command id and the shake value
        // passed unchecked.
        packetSink.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_SHAKE.ordinal(), shake), connectIndex);
    }
}
