/*
 * Holds in memory the speaker state and the choices made on the screens. It covers EQ preset
 * tables and band levels, volume, tone and mic values, lamp settings, SD card and USB track lists
 * with their indices, found Bluetooth devices and FM channels. Most members are plain fields with
 * getter and setter pairs that store values without checks. setVolume also posts an EventBus
 * event. getSceneMode and setSceneMode translate between a scene item and the powerOn and
 * effectIndex fields. AppContent creates the instance it exposes. Lists and the band-level array
 * are returned as the held objects, so callers change this state through them.
 */
package com.velmelix.hivi.settings;

import android.bluetooth.BluetoothDevice;

import com.velmelix.hivi.bean.ExtraData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置类
 */

public class DeviceState {
    /**
     * Seven constant tables with eight entries each, one per band, matching the eight-slot
     * bandLevels; bandGainsFlat holds 12 in every band, the same start value as customBandLevels
     * and bandLevels.
     */
    public static final int[] bandGainsFirst = new int[]{16, 15, 14, 13, 11, 12, 15, 15};
    public static final int[] bandGainsSecond = new int[]{8, 7, 17, 20, 11, 10, 10, 15};
    public static final int[] bandGainsThird = new int[]{11, 11, 12, 13, 14, 14, 11, 11};
    public static final int[] bandGainsFourth = new int[]{18, 13, 15, 14, 9, 14, 17, 17};
    public static final int[] bandGainsFlat = new int[]{12, 12, 12, 12, 12, 12, 12, 12};
    public static final int[] bandGainsFifth = new int[]{8, 9, 14, 15, 15, 13, 9, 8};
    public static final int[] bandGainsSixth = new int[]{18, 15, 7, 9, 12, 6, 6, 12};
    /**
     * Starts at -1 before any index is set; selectedDevice, currentTrack and fileIndex start the
     * same way.
     */
    private int selectedIndex = -1;
    private boolean phoneMusicStarted = false;
    private boolean connectedFlag = false;
    private boolean usbSdScreenOpen = false;
    private boolean muted = false;
    public boolean lampOn;
    public int lampBrightness = 127;
    public float[] rgbaColor = new float[]{255.0F, 0.0F, 0.0F, 0.0F};
    public float brightness = 0.0F;
    public boolean connected;
    public boolean scanning;
    public boolean powerOn = false;
    /**
     * Starts at 1, so if powerOn is set without a new effectIndex, getSceneMode returns 0.
     */
    public int effectIndex = 1;
    private int selectedDevice = -1;
    public int speed = 0;
    public int fmChannelCount = 0;
    public int eqMode = 0;
    /**
     * Public and separate from bandLevels; setBandLevels writes only the private array.
     */
    public int[] customBandLevels = new int[]{12, 12, 12, 12, 12, 12, 12, 12};
    /**
     * Always eight slots. setBandLevels copies into this array instead of replacing it, so arrays
     * already obtained from getBandLevels see the new values.
     */
    private int[] bandLevels = new int[]{12, 12, 12, 12, 12, 12, 12, 12};
    public int volume = 50;
    public int bass = 50;
    public int treble = 50;
    public int micVolume = 0;
    public int micEcho = 0;
    public int micBass = 0;
    public int micTreble = 0;
    public int micRepeatCount = 0;
    private boolean locked = false;
    private int sdRepeatMode = 0;
    /**
     * These lists are created once and never replaced in this class, and the getters return them
     * as they are, so callers fill or clear them in place.
     */
    private List<SdCardMusicInfo> musicList = new ArrayList();
    private int currentTrack = -1;
    private boolean sdCardPresent = false;
    private boolean sdPlaying = false;
    private boolean listLoaded = false;
    private int usbRepeatMode = 0;
    private List<SdCardMusicInfo> fileList = new ArrayList();
    private int fileIndex = -1;
    private boolean usbDiskPresent = false;
    private boolean usbPlaying = false;
    public int mode;
    /**
     * Returned as is by getDevices, so additions by callers land here.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private String deviceName = "";
    private int unusedProgress = 0;
    private boolean autoConnect = true;
    public List<Float> fmChannels = new ArrayList<>();
    private int playMode = 0;

    public boolean getUsbDiskPresent() {
        return this.usbDiskPresent;
    }

    public void setConnectedFlag(boolean connectedFlag) {
        this.connectedFlag = connectedFlag;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Copies element by element into the existing array. A shorter input leaves the remaining
     * bands unchanged. A longer one throws ArrayIndexOutOfBoundsException after the first eight
     * are copied. For example, passing bandGainsFlat sets every band to 12.
     */
    public void setBandLevels(int[] levels) {
        for (int i = 0; i < levels.length; ++i) {
            this.bandLevels[i] = levels[i];
        }

    }

    public void setStatusMessage(String string) {
    }

    public void setStatusCode(int statusCode) {
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFmChannelCount(int fmChannelCount) {
        this.fmChannelCount = fmChannelCount;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setUsbSdScreenOpen(boolean usbSdScreenOpen) {
        this.usbSdScreenOpen = usbSdScreenOpen;
    }

    public void setSyncing(boolean syncing) {
    }

    public void setListLoaded(boolean listLoaded) {
        this.listLoaded = listLoaded;
    }

    public void setUsbPlaying(boolean usbPlaying) {
        this.usbPlaying = usbPlaying;
    }

    public void setLoadFinished(int loadFinished) {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPhoneMusicStarted(boolean phoneMusicStarted) {
        this.phoneMusicStarted = phoneMusicStarted;
    }

    public void setSelectedDevice(int selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public void setUnusedProgress(int progress) {
        this.unusedProgress = progress;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setSdCardPresent(boolean sdCardPresent) {
        this.sdCardPresent = sdCardPresent;
    }

    public void setSdPlaying(boolean sdPlaying) {
        this.sdPlaying = sdPlaying;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setCurrentTrack(int currentTrack) {
        this.currentTrack = currentTrack;
    }

    public void setSdRepeatMode(int sdRepeatMode) {
        this.sdRepeatMode = sdRepeatMode;
    }

    public void setUsbDiskPresent(boolean usbDiskPresent) {
        this.usbDiskPresent = usbDiskPresent;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setUsbRepeatMode(int usbRepeatMode) {
        this.usbRepeatMode = usbRepeatMode;
    }

    /**
     * Returns the held array itself, not a copy, so writes through it change this state.
     */
    public int[] getBandLevels() {
        return this.bandLevels;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Stores the value and then posts an ExtraData carrying CHANGVOLUME on the default EventBus
     * for subscribers; assigning the public volume field directly posts nothing.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        EventBus.getDefault().post(new ExtraData("CHANGVOLUME"));
    }

    public int getFmChannelCount() {
        return this.fmChannelCount;
    }

    public List<Float> getFmChannels() {
        return this.fmChannels;
    }

    public boolean getUsbPlaying() {
        return this.usbPlaying;
    }

    public int getSelectedDevice() {
        return this.selectedDevice;
    }

    /**
     * Returns the value last given to setUnusedProgress.
     */
    public int getProgress() {
        return this.unusedProgress;
    }

    public int getPlayMode() {
        return this.playMode;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getCurrentTrack() {
        return this.currentTrack;
    }

    public int getSdRepeatMode() {
        return this.sdRepeatMode;
    }

    public int getFileIndex() {
        return this.fileIndex;
    }

    public int getUsbRepeatMode() {
        return this.usbRepeatMode;
    }

    public int getVolume() {
        return this.volume;
    }

    public ArrayList<BluetoothDevice> getDevices() {
        return this.devices;
    }

    public List<SdCardMusicInfo> getMusicList() {
        return this.musicList;
    }

    public List<SdCardMusicInfo> getFileList() {
        return this.fileList;
    }

    public boolean getConnectedFlag() {
        return this.connectedFlag;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public boolean getAutoConnect() {
        return this.autoConnect;
    }

    public boolean getUsbSdScreenOpen() {
        return this.usbSdScreenOpen;
    }

    public boolean getListLoaded() {
        return this.listLoaded;
    }

    public boolean getMuted() {
        return this.muted;
    }

    public boolean getPhoneMusicStarted() {
        return this.phoneMusicStarted;
    }

    public boolean getSdCardPresent() {
        return this.sdCardPresent;
    }

    public boolean getSdPlaying() {
        return this.sdPlaying;
    }
    // written by BluetoothServiceCyleto from the speaker's replies; deviceAddress by ScanBTActivity
    public boolean subDevicePresent;
    public boolean subDeviceConnected;
    public int voltageLevel = 127;
    private boolean sdSource = false;
    private boolean musicKeyFlag = false;
    private boolean a2dpConnected = false;
    private boolean repModeRequested = false;
    private String deviceAddress = "";

    public void setSdSource(boolean sdSource) {
        this.sdSource = sdSource;
    }

    public void setMusicKeyFlag(boolean musicKeyFlag) {
        this.musicKeyFlag = musicKeyFlag;
    }

    public void setA2dpConnected(boolean a2dpConnected) {
        this.a2dpConnected = a2dpConnected;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public boolean isRepModeRequested() {
        return this.repModeRequested;
    }

    // Held for the EQ/lamp/shake screens: highlighted EQ preset (-1 none), one-off grid
    // scroll (-1 none), LbEq tab, shake action and flag.
    private int eqPresetIndex = -1;
    private int pendingScroll = -1;
    public int eqTab = 0;
    private int shakeMode = 0;
    private boolean shakeEnabled;

    public int getEqPresetIndex() {
        return this.eqPresetIndex;
    }

    public void setEqPresetIndex(int eqPresetIndex) {
        this.eqPresetIndex = eqPresetIndex;
    }

    public int getPendingScroll() {
        return this.pendingScroll;
    }

    public void setPendingScroll(int pendingScroll) {
        this.pendingScroll = pendingScroll;
    }

    // The lamp scene stored from the speaker as powerOn/effectIndex, as a scene item: scene number - 1, -1 off.
    public int getSceneMode() {
        // Trace: powerOn true with effectIndex 3 gives 2; powerOn false gives -1 whatever
        // effectIndex holds.
        return powerOn ? effectIndex - 1 : -1;
    }

    public void setSceneMode(int sceneMode) {
        // A negative value clears powerOn and keeps effectIndex, so the last scene survives being
        // switched off. For example, setSceneMode(4) sets powerOn and effectIndex 5, and
        // getSceneMode then returns 4.
        powerOn = sceneMode >= 0;
        if (powerOn) {
            effectIndex = sceneMode + 1;
        }
    }

    public int getShakeMode() {
        return this.shakeMode;
    }

    public void setShakeMode(int shakeMode) {
        this.shakeMode = shakeMode;
    }

    public void setShakeEnabled(boolean shakeEnabled) {
        this.shakeEnabled = shakeEnabled;
    }
}
