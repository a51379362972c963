/*
 * Keeps the app's shared device state in step with a connected audio device and passes changes on
 * to the UI. Device reports arrive as broadcasts whose action names the message type. Each carries
 * a DeviceMessage extra stored under that same action name. commandReceiver decodes the value,
 * writes it into AppContent's deviceState and posts an ExtraData event on EventBus for screens to
 * react to. onCreate starts the Bluetooth connection manager, registers the receiver both with
 * LocalBroadcastManager and with the context, and attaches EqCommands; onDestroy unregisters both
 * registrations. On connect the connection callback asks the device for its current settings, and
 * the replies come back through the same receiver; on loss it resets the cached state.
 */
package com.velmelix.hivi.service;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;

import app.bluetooth.ConnectionManager;
import app.bt.callback.DeviceListener;
import app.bluetooth.command.EqCommands;
import app.bluetooth.model.DeviceMessage;
import app.bluetooth.model.MusicNameInfo;

import com.velmelix.hivi.R;
import com.velmelix.hivi.activity.AuxActivity;
import com.velmelix.hivi.activity.NativeMusicActivity;
import com.velmelix.hivi.activity.RadioActivity;
import com.velmelix.hivi.activity.SDCardplayActivity;
import com.velmelix.hivi.activity.USBPlayActivity;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.model.PlayMusicInfo;
import com.velmelix.hivi.settings.SdCardMusicInfo;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.PlaybackController;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements DeviceListener so ConnectionManager, initialised with this service in onCreate,
 * reports connection changes to onConnectionStateChanged.
 */
public class BluetoothServiceCyleto extends Service implements DeviceListener {
    /**
     * Returned from every onBind call, so all bound clients share this one binder and reach the
     * same service instance.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Set at the end of onCreate from ConnectionManager.attach and used on connect to ask the
     * device for its current equalizer mode.
     */
    private EqCommands eqCommands;
    /**
     * In-process binder: clients cast it and call getService to use the service object directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothServiceCyleto getService() {
            return BluetoothServiceCyleto.this;
        }
    }

    private LocalBroadcastManager localBroadcastManager;


    /**
     * Dispatches on the intent action. Each case reads the DeviceMessage stored under an extra
     * named like the action and casts its value to the shape that message carries (int[], Integer,
     * Boolean or MusicNameInfo). Actions in the filter with no case here are received and ignored.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "DEVICE_SUB_CFG":
                    //子设备信息
                    int[] configs  = (int[]) ((DeviceMessage) (intent.getSerializableExtra("DEVICE_SUB_CFG"))).getValue();
                    // configs[0] is the presence flag and configs[1] the connection flag of the
                    // sub device; any nonzero value counts as true.
                    if (configs[0] == 0){
                        AppContent.getInstance().deviceState.subDevicePresent=false;
                    }else {
                        AppContent.getInstance().deviceState.subDevicePresent=true;
                    }
                    if (configs[1]==0){
                        AppContent.getInstance().deviceState.subDeviceConnected=false;
                    }else {
                        AppContent.getInstance().deviceState.subDeviceConnected=true;
                    }
                    break;
                case "DEVICE_SOFTWARE_VERSION":
                    // nothing here uses the version
                    break;
                case "DEVICE_EQ_MODE":
                    int[] eqData  = (int[]) ((DeviceMessage) (intent.getSerializableExtra("DEVICE_EQ_MODE"))).getValue();
                    AppContent.getInstance().deviceState.eqMode = eqData[0];
                    // A mode of 0xff marks a custom curve whose band levels follow the mode in the
                    // array. With five bands, eqData[1]..eqData[5] fill customBandLevels[0]..[4].
                    // Other modes leave the stored custom levels unchanged.
                    if( eqData[0] == 0xff){
                        for (int i = 0; i <   AppContent.getInstance().deviceState.customBandLevels.length; i++) {
                            AppContent.getInstance().deviceState.customBandLevels[i] = eqData[i+1];
                        }
                    }

                    break;
                case "DEVICE_MODE_ONLINE":
                    int[] media  = (int[]) ((DeviceMessage) (intent.getSerializableExtra("DEVICE_MODE_ONLINE"))).getValue();
                    Log.e("TAG", "onReceive:DEVICE_MODE_ONLINE  " + Arrays.toString(media));
                    // media[0] reports the USB disk and media[1] the SD card, with 0 meaning
                    // absent. Removing a medium also empties its cached track list, so old names
                    // are not shown if another medium is inserted.
                    if (media[0]==0){
                        //断开
                        AppContent.getInstance().deviceState.setUsbDiskPresent(false);
                        AppContent.getInstance().deviceState.getFileList().clear();
                        EventBus.getDefault().post(new ExtraData("UDISK_PULLOUT"));
                    }else {
                        //链接
                        AppContent.getInstance().deviceState.setUsbDiskPresent(true);
                        EventBus.getDefault().post(new ExtraData("UDISK_INSERT"));
                    }
                    if (media[1]==0){
                        //断开
                        AppContent.getInstance().deviceState.setSdCardPresent(false);
                        AppContent.getInstance().deviceState.getMusicList().clear();
                        EventBus.getDefault().post(new ExtraData("SDCARD_PULLOUT"));

                    }else{
                        AppContent.getInstance().deviceState.setSdCardPresent(true);
                        EventBus.getDefault().post(new ExtraData("SDCARD_INSERT"));

                    }
                    break;
                case "DEVICE_VOLUME"://音量
                    DeviceMessage volume = (DeviceMessage) intent
                            .getSerializableExtra("DEVICE_VOLUME");
                    // Only the first element carries the level; screens read the stored value
                    // after the VOLUME_LEVE event.
                    AppContent.getInstance().deviceState.setVolume(((int[]) volume.getValue())[0]);
                    Log.e("TAG", "onReceive: DEVICE_VOLUME  "+  AppContent.getInstance().deviceState.getVolume() );
                    EventBus.getDefault().post(new ExtraData("VOLUME_LEVE"));
                    break;
                case "DEVICE_VOLUME_BASS"://低音
                    DeviceMessage bass = (DeviceMessage) intent
                            .getSerializableExtra("DEVICE_VOLUME_BASS");
                    // Bass, treble and the mic values below are stored without an event, so
                    // screens pick them up the next time they read deviceState.
                    AppContent.getInstance().deviceState.bass = ((int[]) bass.getValue())[0];

                    break;
                case "DEVICE_VOLUME_TREBLE"://高音
                    DeviceMessage treble = (DeviceMessage) intent
                            .getSerializableExtra("DEVICE_VOLUME_TREBLE");
                    AppContent.getInstance().deviceState.treble = ((int[]) treble.getValue())[0];

                    break;
                case "DEVICE_MIC_VOLUME"://麦克风: the mic page reloads its dials from these
                    AppContent.getInstance().deviceState.micVolume = ((int[]) ((DeviceMessage) intent.getSerializableExtra(action)).getValue())[0];
                    break;
                case "DEVICE_MIC_ECHO":
                    AppContent.getInstance().deviceState.micEcho = ((int[]) ((DeviceMessage) intent.getSerializableExtra(action)).getValue())[0];
                    break;
                case "DEVICE_MIC_BASS":
                    AppContent.getInstance().deviceState.micBass = ((int[]) ((DeviceMessage) intent.getSerializableExtra(action)).getValue())[0];
                    break;
                case "DEVICE_MIC_TREBLE":
                    AppContent.getInstance().deviceState.micTreble = ((int[]) ((DeviceMessage) intent.getSerializableExtra(action)).getValue())[0];
                    break;
                case "DEVICE_MIC_REPEAT_CNT":
                    AppContent.getInstance().deviceState.micRepeatCount = ((int[]) ((DeviceMessage) intent.getSerializableExtra(action)).getValue())[0];
                    break;
                case "DEVICE_MUTE_STATUS"://静音
                    DeviceMessage mute = (DeviceMessage) intent
                            .getSerializableExtra("DEVICE_MUTE_STATUS");
                    // Unlike most messages this value is a Boolean. Both branches post the same
                    // event, so the UI refreshes whichever way the mute flag moved.
                    if ((boolean)mute.getValue()){
                        AppContent.getInstance().deviceState.setMuted(true);
                        EventBus.getDefault().post(new ExtraData("DEV_MUTE_EVE_MSG"));

                    }else{
                        AppContent.getInstance().deviceState.setMuted(false);
                        EventBus.getDefault().post(new ExtraData("DEV_MUTE_EVE_MSG"));

                    }
                    break;
                case "DEVICE_PLAY_MUSIC_TOTAL":
                    // This is the total track count for the active source. In mode 1 (USB) or mode
                    // 2 (SD), an empty list is filled with total placeholder entries named with
                    // the requesting text, so later DEVICE_MUSIC_LIST replies can overwrite slots
                    // by index. A list that already has entries is left alone, and the count is
                    // posted whatever the mode.
                    int total  = (int) ((DeviceMessage) (intent.getSerializableExtra("DEVICE_PLAY_MUSIC_TOTAL"))).getValue();
                    if (AppContent.getInstance().deviceState.mode==1 ){
                        if (AppContent.getInstance().deviceState.getFileList().isEmpty()){
                            for (int i = 0; i <total ; i++) {
                                SdCardMusicInfo sdMusic = new SdCardMusicInfo();
                                sdMusic.setName(getResources().getString(R.string.music_list_requesting));
                                AppContent.getInstance().deviceState.getFileList().add(sdMusic);
                            }
                        }
                    }else {  if (AppContent.getInstance().deviceState.mode==2 ){
                        if (AppContent.getInstance().deviceState.getMusicList().isEmpty()){
                            for (int i = 0; i <total ; i++) {
                                SdCardMusicInfo sdMusic = new SdCardMusicInfo();
                                sdMusic.setName(getResources().getString(R.string.music_list_requesting));
                                AppContent.getInstance().deviceState.getMusicList().add(sdMusic);
                            }
                        }
                    }

                    }
                    EventBus.getDefault().post(new ExtraData("ACTION_DEVICE_MUSIC_TOTAL",total));

                    break;
                case "DEVICE_MUSIC_NAME"://歌名
                    break;
                case "DEVICE_WORK_MODE"://工作模式
                    DeviceMessage mode = (DeviceMessage) intent
                            .getSerializableExtra("DEVICE_WORK_MODE");
                    // The mode selects the playback screen: 0 native music, 1 USB, 2 SD card, 3
                    // radio, 4 aux. Each case checks the first entry of ActivityStack's classes
                    // and returns early when it is already that screen; otherwise it posts
                    // INTENT_ACTION with the class to open.
                    AppContent.getInstance().deviceState.mode = (((int[]) mode.getValue())[0]);
                    Log.e("TAG", "onReceive: DEVICE_WORK_MODE  "+  AppContent.getInstance().deviceState.mode );
                    switch (AppContent.getInstance().deviceState.mode) {
                        case 0:

                            if (ActivityStack.getInstance().classes.get(0).equals(NativeMusicActivity.class)) {
                                return;
                            }
                            EventBus.getDefault().post(new ExtraData("INTENT_ACTION",NativeMusicActivity.class));
                            break;
                        case 1:
                            // Entering USB mode marks the USB disk present and the SD card as not
                            // the source; case 2 does the reverse for the SD card.
                            AppContent.getInstance().deviceState.setSdSource(false);
                            AppContent.getInstance().deviceState.setUsbDiskPresent(true);
                            if (ActivityStack.getInstance().classes.get(0).equals(USBPlayActivity.class)) {
                                return;
                            }
                            EventBus.getDefault().post(new ExtraData("INTENT_ACTION",USBPlayActivity.class));
                            break;
                        case 2:
                            AppContent.getInstance().deviceState.setSdSource(true);
                            AppContent.getInstance().deviceState.setSdCardPresent(true);
                            if (ActivityStack.getInstance().classes.get(0).equals(SDCardplayActivity.class)) {
                                return;
                            }
                            EventBus.getDefault().post(new ExtraData("INTENT_ACTION",SDCardplayActivity.class));
                            break;
                        case 3:
                            if (ActivityStack.getInstance().classes.get(0).equals(RadioActivity.class)) {
                                return;
                            }
                            EventBus.getDefault().post(new ExtraData("INTENT_ACTION",RadioActivity.class));
                            break;
                        case 4:
                            if (ActivityStack.getInstance().classes.get(0).equals(AuxActivity.class)) {
                                return;
                            }
                            EventBus.getDefault().post(new ExtraData("INTENT_ACTION",AuxActivity.class));
                            break;
                        // An unknown mode, like an early return above, leaves onReceive before the
                        // music key flag is cleared. Only a posted screen change reaches that
                        // reset.
                        default:
                            return;
                    }
                    AppContent.getInstance().deviceState.setMusicKeyFlag(false);
                    break;
                case "DEVICE_MUSIC_INFO"://歌曲信息
                    DeviceMessage info = (DeviceMessage) intent
                            .getSerializableExtra("DEVICE_MUSIC_INFO");
                    // The array holds s[0] the current track index, s[1] the track count, s[2] the
                    // elapsed time and s[3] the total time. The count fills an empty list with
                    // placeholders just as DEVICE_PLAY_MUSIC_TOTAL does. The index is stored as
                    // currentTrack for SD or as fileIndex for USB; in other modes nothing is
                    // stored or posted.
                    int[] s = (int[]) info.getValue();
                    PlayMusicInfo playMusicInfo = new PlayMusicInfo();
                    playMusicInfo.setMusicCountTime(s[3]);
                    playMusicInfo.setMusicTime(s[2]);
                    playMusicInfo.setMusicIndex(s[0]);
                    playMusicInfo.setMusicCount(s[1]);
                    if (AppContent.getInstance().deviceState.mode==2){
                        AppContent.getInstance().deviceState.setCurrentTrack(playMusicInfo.getMusicIndex());
                        if (AppContent.getInstance().deviceState.getMusicList().isEmpty()){
                            for (int i = 0; i <playMusicInfo.getMusicCount() ; i++) {
                                SdCardMusicInfo sdMusic = new SdCardMusicInfo();
                                sdMusic.setName(getResources().getString(R.string.music_list_requesting));
                                AppContent.getInstance().deviceState.getMusicList().add(sdMusic);
                            }
                        }
                        EventBus.getDefault().post(new ExtraData("DEV_CURR_PLAY_SD_MUSIC",playMusicInfo));
                    }else {
                        if (AppContent.getInstance().deviceState.mode==1){
                            AppContent.getInstance().deviceState.setFileIndex( playMusicInfo.getMusicIndex());
                            if (AppContent.getInstance().deviceState.getFileList().isEmpty()){
                                for (int i = 0; i <playMusicInfo.getMusicCount() ; i++) {
                                    SdCardMusicInfo sdMusic = new SdCardMusicInfo();
                                    sdMusic.setName(getResources().getString(R.string.music_list_requesting));
                                    AppContent.getInstance().deviceState.getFileList().add(sdMusic);
                                }
                            }
                            EventBus.getDefault().post(new ExtraData("DEV_CURR_PLAY_USB_MUSIC",playMusicInfo));
                        }
                    }

                    break;
                case "DEVICE_MUSIC_LIST"://歌名列表

                    DeviceMessage list = (DeviceMessage) intent.getSerializableExtra("DEVICE_MUSIC_LIST");
                    MusicNameInfo musicInfo = (MusicNameInfo) list.getValue();
                    SdCardMusicInfo sdMusic = new SdCardMusicInfo();
                    sdMusic.setName(musicInfo.getMusicName());
                    // Tracks are numbered from 1 and map to list slot track - 1, so track 3
                    // replaces the placeholder at index 2.
                    sdMusic.setIndex(musicInfo.getTrack());
                    sdMusic.setRequestFlag("LIST_IS_REQUESTED");
                    // set only overwrites an existing slot. A track beyond the placeholder list
                    // throws IndexOutOfBoundsException, which is swallowed, and the update event
                    // below is still posted with that index.
                    try {
                        if (AppContent.getInstance().deviceState.mode ==1){
                            if (AppContent.getInstance().deviceState.getFileList()!=null){
                                AppContent.getInstance().deviceState.getFileList().set(sdMusic.getIndex() - 1, sdMusic);}
                        }else {
                            if (AppContent.getInstance().deviceState.mode ==2) {
                                if (AppContent.getInstance().deviceState.getMusicList() != null)
                                    AppContent.getInstance().deviceState.getMusicList().set(sdMusic.getIndex() - 1, sdMusic);
                            }
                        }

                    } catch (IndexOutOfBoundsException e) {
                        // 索引超出占位列表时忽略
                    }
                    EventBus.getDefault().post(new ExtraData("UP_DEV_MUSIC_LIST",sdMusic.getIndex() - 1));
                    break;
                case "DEVICE_REP_MODE"://循环模式

                    int index = (Integer)((DeviceMessage) intent.getSerializableExtra("DEVICE_REP_MODE")).getValue();
                    // When the repeat mode was explicitly requested, the value is stored without a
                    // toast. A change that was not requested, such as one made on the device,
                    // first shows a toast for modes 0, 1 and 2. Both paths set the SD and USB
                    // repeat modes to the same value and post MUSICPLAYREP.
                    if (AppContent.getInstance().deviceState.isRepModeRequested()){
                           AppContent.getInstance().deviceState.setSdRepeatMode(index);
                        AppContent.getInstance().deviceState.setUsbRepeatMode(index);
                        EventBus.getDefault().post(new ExtraData("MUSICPLAYREP" , index));
                    }else {
                        switch (index) {
                            case 0:
                                AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.list_loop,100,Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                                break;
                            case 1:
                                AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.single_cycle,100,Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

                                break;
                            case 2:
                                AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.random_play,100,Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                                break;
                        }
                        AppContent.getInstance().deviceState.setSdRepeatMode(index);
                        AppContent.getInstance().deviceState.setUsbRepeatMode(index);
                        EventBus.getDefault().post(new ExtraData("MUSICPLAYREP" , index));
                    }
                    break;
                case "DEVICE_PLAY_STATUS":
                    DeviceMessage plays = (DeviceMessage) intent.getSerializableExtra("DEVICE_PLAY_STATUS");

                    // value[0] is the source (1 USB, 2 SD) and value[1] the play state; the event
                    // carries 0 when value[1] is 0 and 1 otherwise. Other sources are ignored.
                    switch (((int[])plays.getValue())[0]){
                        case 1://usb播放
                            if (((int[])plays.getValue())[1]==0){
                                //播放
                                EventBus.getDefault().post(new ExtraData("DEV_CURR_ISPLAY_USB_MUSIC" , 0));
                            }else{
                                EventBus.getDefault().post(new ExtraData("DEV_CURR_ISPLAY_USB_MUSIC" , 1));
                            }

                            break;
                        case 2://sd卡播放
                            if (((int[])plays.getValue())[1]==0){
                                //播放
                                EventBus.getDefault().post(new ExtraData("DEV_CURR_ISPLAY_SD_MUSIC" , 0));
                            }else{
                                EventBus.getDefault().post(new ExtraData("DEV_CURR_ISPLAY_SD_MUSIC" , 1));
                            }
                            break;
                    }
                    break;
                case "DEVICE_LAMP_SCENE_MODE":
                    int light = (Integer)((DeviceMessage) intent.getSerializableExtra("DEVICE_LAMP_SCENE_MODE")).getValue();
                    // Scene 0 means the lamp is off. Any other value turns powerOn on and becomes
                    // effectIndex, so switching off keeps the last effect index for when the lamp
                    // comes back on.
                    AppContent.getInstance().deviceState.powerOn=light==0  ?  false : true ;
                    if (AppContent.getInstance().deviceState.powerOn){
                        AppContent.getInstance().deviceState.effectIndex =  light;
                    }
                    EventBus.getDefault().post(new ExtraData("ACTION_LIGHT_SCENE"));

                    break;
                case "DEVICE_SET_KEY_VAL":
                    // Key values are compared as bytes, so the int is narrowed first. 0x81 toggles
                    // playback and notifies the play button, 0x82 and 0x83 step to the previous
                    // and next track, and 0x93 marks both SD and USB as stopped. Other keys do
                    // nothing.
                    byte key=(byte) (((int[])((DeviceMessage) intent.getSerializableExtra("DEVICE_SET_KEY_VAL")).getValue())[0]);
                    switch (key){
                        case (byte)0x81:
                            new PlaybackController().togglePlayback();
                            EventBus.getDefault().post(new ExtraData("DEV_BTN_PLAY_BTN"));

                            break;
                        case (byte)0x82:
                            new PlaybackController().playPrevious();
                            break;
                        case (byte)0x83:
                            new PlaybackController().playNext();
                            break;
                        case (byte)0x93:
                            AppContent.getInstance().deviceState.setSdPlaying(false);
                            AppContent.getInstance().deviceState.setUsbPlaying(false);
                            EventBus.getDefault().post(new ExtraData("DEV_BTN_STOP_STATE"));
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Builds a fresh filter with every action the receiver listens for, and onCreate calls it once
     * per registration. An action must be listed here for its case in commandReceiver to be
     * reached.
     */
    private IntentFilter createActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_MUSIC_LIST");
        filter.addAction("DEVICE_MUSIC_NAME");
        filter.addAction("DEVICE_MUSIC_INFO");
        filter.addAction("DEVICE_PLAY_MUSICID");
        filter.addAction("DEVICE_PLAY_MUSIC_TOTAL");
        filter.addAction("DEVICE_PLAY_CUR_TIME");
        filter.addAction("DEVICE_PLAY_TOTAL_TIME");
        filter.addAction("DEVICE_REP_MODE");
        filter.addAction("DEVICE_RHYTHM_STATUS");
        filter.addAction("DEVICE_VOLUME");
        filter.addAction("DEVICE_MODE_ONLINE");
        filter.addAction("DEVICE_WORK_MODE");
        filter.addAction("DEVICE_FM_LIST");
        filter.addAction("DEVICE_FM_CURRENT_FREQ");
        filter.addAction("DEVICE_LIST_OVER");
        filter.addAction("DEVICE_FM_SEARCH");
        filter.addAction("DEVICE_SOFTWARE_VERSION");
        filter.addAction("DEVICE_EQ_MODE");
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction("DEVICE_VOLTAGE");
        filter.addAction("DEVICE_PLAY_STATUS");
        filter.addAction("DEVICE_A2DP_STATUS");
        filter.addAction("DEVICE_SET_KEY_VAL");
        filter.addAction("DEVICE_LIST_OVER");
        filter.addAction("DEVICE_MUTE_STATUS");
        filter.addAction("BT_AI_ENTER");
        filter.addAction("DEVICE_VOLUME_BASS");
        filter.addAction("DEVICE_VOLUME_TREBLE");
        filter.addAction("DEVICE_MIC_VOLUME");
        filter.addAction("DEVICE_MIC_ECHO");
        filter.addAction("DEVICE_MIC_TREBLE");
        filter.addAction("DEVICE_MIC_BASS");
        filter.addAction("DEVICE_MIC_REPEAT_CNT");
        filter.addAction("DEVICE_LAMP_SCENE_MODE");
        filter.addAction("DEVICE_SUB_CFG");

        return filter;
    }

    @Override
    public void onConnectionStateChanged(int status,BluetoothDevice bluetoothDevice) {
        // Any nonzero status is treated as a lost connection. The device name, the cached FM, SD
        // and USB lists, the track indexes (reset to -1) and media presence are cleared, and the
        // voltage level is reset to 127. A toast is shown and the disconnection event is posted
        // with false.
        if (status!=0){
            AppContent.getInstance().deviceState.setDeviceName("");
            AppContent.getInstance().deviceState.getFmChannels().clear();
            AppContent.getInstance().deviceState.getMusicList().clear();
            AppContent.getInstance().deviceState.getFileList().clear();
            //USB
            AppContent.getInstance().deviceState.setFileIndex(-1);
            AppContent.getInstance().deviceState.setCurrentTrack(-1);
            AppContent.getInstance().deviceState.setSdCardPresent(false);
            AppContent.getInstance().deviceState.voltageLevel=127;
            AppContent.getInstance().deviceState.setUsbDiskPresent(false);
            AppContent.getInstance().toastHelper.showTextWithGravity("Connection is broken...",100,Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            AppContent.getInstance().deviceState.setA2dpConnected(false);
            AppContent.getInstance().deviceState.setConnectedFlag(false);
            EventBus.getDefault().post(new ExtraData("com.cyleto.rc.BLUETOOTHDISCONNECTION",false));

        }else {
            if (status==0){
                // Status 0 means connected. Each request asks the device for a current value, and
                // the replies arrive later as broadcasts handled by commandReceiver; that is what
                // fills deviceState after a connect. The connected flag is set before the UI is
                // told.
                ConnectionManager.getInstance().getSession().requestWorkMode();
                ConnectionManager.getInstance().getSession().requestVolume();
                ConnectionManager.getInstance().getSession().requestDeviceStatus();
                ConnectionManager.getInstance().getSession().requestMuteStatus();
                eqCommands.requestEqMode();
                ConnectionManager.getInstance().getSession().requestToneLevels();
                ConnectionManager.getInstance().getSession().requestLampScene();
                AppContent.getInstance().deviceState.setConnectedFlag(true);
                EventBus.getDefault().post(new ExtraData("com.cyleto.rc.BLUETOOTHCONNECTION",bluetoothDevice));
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        PackageManager packageManager =getPackageManager();
        //执行蓝牙连接逻辑
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            //BLE is supported
            ConnectionManager.getInstance().init(this,1,this);

        }
        // 注册广播接收器
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The same receiver is registered both locally and with the context, so it gets device
        // messages sent either way; onDestroy must unregister both.
        localBroadcastManager.registerReceiver(commandReceiver, createActionFilter());
        // From Android 13 on, the context registration passes RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, createActionFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, createActionFilter());
        }

        // 注册音效模式
        eqCommands = ConnectionManager.getInstance().attach(new EqCommands());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each registration made in onCreate is undone separately, the local one here and the
        // context one next.
        localBroadcastManager.unregisterReceiver(commandReceiver);
        unregisterReceiver(commandReceiver);
    }
}
