/*
 * Runs the playback screen for music on a USB drive attached to the device. On creation it
 * attaches MusicCommands and asks the device for work mode, play status and the track list. It
 * then listens both to broadcasts in statusReceiver and to EventBus events in onMessageEvent,
 * which report status, track, times, repeat mode, volume and drive changes. playStatus is shared
 * by those handlers, the buttons and progressTicker, which adds one second to playTime each second
 * only while the status is 0. Playlist rows come from the file list held in the shared
 * DeviceState.
 */
package com.velmelix.hivi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.MusicCommands;
import app.bluetooth.model.DeviceMessage;
import app.bluetooth.model.MusicNameInfo;

import com.velmelix.hivi.R;
import com.velmelix.hivi.adapter.BaseListAdapter;
import com.velmelix.hivi.adapter.BaseViewHolder;
import com.velmelix.hivi.adapter.PageRequestScrollListener;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.dialog.VolumePopup;
import com.velmelix.hivi.model.PlayMusicInfo;
import com.velmelix.hivi.settings.DeviceState;
import com.velmelix.hivi.settings.SdCardMusicInfo;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.DividerItemDecoration;
import com.velmelix.hivi.util.TimeFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * U盘播放
 */
public class USBPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private RecyclerView playlistView;
    private BaseListAdapter<SdCardMusicInfo> playlistAdapter;
    private DeviceState deviceState;
    private LocalBroadcastManager broadcastManager;
    private PopupWindow popupWindow;
    private VolumePopup volumePopup;
    private SeekBar progressBar;
    private TextView musicNameView;
    private TextView startTimeView;
    private TextView endTimeView;
    private SeekBar volumeBar;
    private ImageView lampButton, eqButton, btButton;
    private ImageView prevButton, nextButton, playButton, modeButton, homeButton;
    private int playMode = 0;// 0:loop;1:single;2:random
    private int musicId;// 歌曲序号
    /**
     * Seconds into the track; set from device reports and incremented by progressTicker.
     */
    private int playTime;// 播放时间
    /**
     * Values set in this class: 0 lets the clock run, 2 comes from stop or reset, and 1 comes from
     * drive removal. Starting at 1 keeps the clock still until a report arrives.
     */
    private int playStatus = 1;// 播放状态
    private int selectedIndex = -1;// 选择歌曲

    /**
     * The code treats it as possibly null. Every sending path checks it, and initViews returns
     * early without it, leaving the volume popup and playlist adapter unset.
     */
    private MusicCommands player;
    private boolean ready;

    /**
     * Registered both locally and system-wide with the same filter. Of the filtered actions, only
     * play status and track name are handled; the rest arrive with no effect.
     */
    private BroadcastReceiver statusReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_PLAY_STATUS":
                    DeviceMessage message = (DeviceMessage) intent.getSerializableExtra("DEVICE_PLAY_STATUS");
                    int[] params = (int[]) message.getValue();
                    // The status is the second int of the payload. A value of 0 is the only state
                    // in which progressTicker advances the clock, and it also sets the USB playing
                    // flag in the shared device state.
                    playStatus=params[1];
                    if (playStatus == 0) {
                        AppContent.getInstance().deviceState.setUsbPlaying(true);
                        playButton.setImageResource(R.drawable.music_btn_play_sl);
                    } else {
                        playButton.setImageResource(R.drawable.music_btn_pause_sl);
                    }
                    break;
                case "DEVICE_MUSIC_NAME":
                    DeviceMessage nameMessage = (DeviceMessage) intent.getSerializableExtra("DEVICE_MUSIC_NAME");
                    // The track number is stored in every case, but the label below changes only
                    // if the name can be cut.
                    musicId = ((MusicNameInfo)nameMessage.getValue()).getTrack();
                    // 截取到扩展名为止的歌曲名
                    StringBuffer nameBuffer = new StringBuffer();
                    // Keeps the name through three characters past its last dot. For song.mp3 the
                    // dot is at 4, so characters 0 to 7 are kept, which is the whole name. A name
                    // like a.mp would need end index 5 of 4 characters and throws, and the empty
                    // catch leaves the label unchanged.
                    try {
                        nameBuffer.append(((MusicNameInfo) nameMessage.getValue()).getMusicName().substring(0, ((MusicNameInfo)nameMessage.getValue()).getMusicName().lastIndexOf('.') + 4));
                        musicNameView.setText(nameBuffer);
                    } catch (IndexOutOfBoundsException e) {
                    }
                    break;
            }
        }
    };

    private void setupPlaylist() {
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        playlistView.setHasFixedSize(true);
        playlistView.addOnScrollListener(new PageRequestScrollListener());
        playlistView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The adapter is given the shared file list, and convertItem reads each row's name back
        // from that list by position, so list changes show after notifyDataSetChanged.
        playlistAdapter = new BaseListAdapter<SdCardMusicInfo>(this, R.layout.othermusic_list_item, deviceState.getFileList()) {
            @Override
            public void convertItem(BaseViewHolder helper, SdCardMusicInfo item, final int position) {
                helper.setText(R.id.tf_songName,deviceState.getFileList().get(position).getName());
                // Only the row equal to selectedIndex gets the highlight colour. Every other row
                // is set back to the normal colour, which matters because row holders are reused.
                if(selectedIndex == position){
                    helper.setTextColor(R.id.tf_songName,getResources().getColor(R.color.select_play_item));
                }else{
                    helper.setTextColor(R.id.tf_songName, getResources().getColor(R.color.item_color));
                }
                ((TextView)(helper.findView(R.id.tf_songName))).setSelected(true);
                helper.setOnClickListener(R.id.tf_songName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The highlight moves and the list redraws even when no player is
                        // attached.
                        selectedIndex = position;
                        playlistAdapter.notifyDataSetChanged();
                        if (null == player) {
                            return;
                        }
                        // 点击当前歌曲时切换播放/暂停
                        if((deviceState.getFileIndex() - 1) == position){
                            // The device's file index is treated as one more than the row. For the
                            // third row (position 2), a file index of 3 toggles playback, and any
                            // other index sends track number 3 through setMusicIdParam.
                            player.resetKey1();
                        }else{
                            player.setMusicIdParam(position + 1);
                        }
                    }
                });
            }
        };
        playlistView.setAdapter(playlistAdapter);
    }

    // 模式播放模式按钮
    private void updateModeIcon(boolean updateBehavior) {
        // playMode is re-read from device state, so the mode button cycles on from the stored
        // mode. A mode outside 0 to 2 leaves the icon as it was.
        playMode = deviceState.getUsbRepeatMode();
        switch (deviceState.getUsbRepeatMode()) {
            case 0:
                modeButton.setImageResource(R.drawable.music_btn_loop_sl);
                break;
            case 1:
                modeButton.setImageResource(R.drawable.music_btn_single_sl);
                break;
            case 2:
                modeButton.setImageResource(R.drawable.music_btn_random_sl);
            default:
                break;
        }
    }

    // 初始化组件
    private void initViews() {
        // 音乐控制器初始化
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // onCreate registers the same receiver again with the system, for senders holding the
        // app's signature permission. onDestroy unregisters it from both.
        broadcastManager.registerReceiver(statusReceiver, createFilter());
        // Attached before the requests below, which all go through it.
        player = ConnectionManager.getInstance().attach(new MusicCommands());
        // setupPlaylist and updateModeIcon read this, so it is set before either runs.
        deviceState = AppContent.getInstance().deviceState;
        progressBar = (SeekBar)findViewById(R.id.music_progress);
        // The bar only displays elapsed time, and disabling it keeps touches from moving it.
        progressBar.setEnabled(false);
        musicNameView = (TextView)findViewById(R.id.music_name);
        startTimeView = (TextView)findViewById(R.id.play_starttime);
        endTimeView = (TextView)findViewById(R.id.play_endtime);
        playlistView = (RecyclerView) findViewById(R.id.music_playlist);
        prevButton = (ImageView) findViewById(R.id.music_pre);
        playButton = (ImageView) findViewById(R.id.music_play);
        nextButton = (ImageView) findViewById(R.id.music_next);
        modeButton = (ImageView) findViewById(R.id.music_mode);
        // 初始化各种菜单
        homeButton = (ImageView) findViewById(R.id.home_menu);
        btMenu = homeButton;
        homeButton.setOnClickListener(menuClickListener);
        eqButton = (ImageView) findViewById(R.id.eq_menu);
        eqButton.setOnClickListener(menuClickListener);
        eqMenu = eqButton;
        lampButton = (ImageView) findViewById(R.id.lamp_menu);
        lampButton.setOnClickListener(menuClickListener);
        homeMenu = lampButton;
        btButton = (ImageView) findViewById(R.id.bt_menu);
        btButton.setOnClickListener(menuClickListener);
        lampMenu = btButton;

        // 设置事件监听器
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        // With auto-connect on, a device whose mode is not 1 is reset to mode one; otherwise, and
        // whenever auto-connect is off, the mode is only queried. A missing player returns from
        // initViews here, before the volume popup and playlist are built.
        if (AppContent.getInstance().deviceState.getAutoConnect()) {
            if (null == player) {
                return;
            }
            if (AppContent.getInstance().deviceState.mode != 1) {
                player.resetWorkModeOne();
            } else {
                player.requestModeInfo();
            }
        } else {
            if (null == player) {
                return;
            }
            player.requestModeInfo();
        }
        // 容积条初始化
        volumePopup = new VolumePopup(getWindowManager(), this, deviceState,
                progressBar.getTop(), Gravity.BOTTOM);
        // The popup and its seek bar are kept so volume events and volume keys can drive them.
        popupWindow = volumePopup.getPopupWindow();
        volumeBar = volumePopup.getSeekBar();
        player.requestMusicStatus();
        // 初始列表
        setupPlaylist();
        // setupPlaylist runs first so the adapter exists before loadPlaylist sends its requests.
        loadPlaylist();
    }

    private IntentFilter createFilter() {
        // A new filter is built on each call, so the local and system registrations each get their
        // own instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MUSICFRAGMENT_MUSIC_NAME");
        intentFilter.addAction("DEVICE_MUSIC_NAME");
        intentFilter.addAction("DEVICE_MUSIC_INFO");
        intentFilter.addAction("DEVICE_PLAY_MUSICID");
        intentFilter.addAction("DEVICE_PLAY_MUSIC_TOTAL");
        intentFilter.addAction("DEVICE_PLAY_CUR_TIME");
        intentFilter.addAction("DEVICE_PLAY_TOTAL_TIME");
        intentFilter.addAction("DEVICE_PLAY_STATUS");
        intentFilter.addAction("DEVICE_REP_MODE");
        intentFilter.addAction("DEVICE_MUSIC_INFO");
        intentFilter.addAction("DEVICE_WORK_MODE");
        intentFilter.addAction("com.cyleto.rc.BLUETOOTHDISCONNECTION");
        return intentFilter;// 广播
    }
    private void syncSelection() {
        // Acts only while the list is not marked loaded. With no usable selection and no file
        // index, the view goes to the top. Otherwise the highlight follows the file index, so a
        // file index of 4 selects and scrolls to row 3.
        if (!deviceState.getListLoaded()) {
            if ((selectedIndex == -1 || selectedIndex > deviceState.getFileList().size()) && (deviceState.getFileIndex() == -1)) {
                playlistView.scrollToPosition(0);
            } else {
                selectedIndex = deviceState.getFileIndex() - 1;
                playlistView.scrollToPosition(deviceState.getFileIndex() - 1);
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadPlaylist() {
        if (null == player) {
            return;
        }
        // The total is requested only while the shared list is empty, but the range request goes
        // out every time.
        if(AppContent.getInstance().deviceState.getFileList().isEmpty()){
            player.requestMusicTotal();
        }
        player.setMusicRangeParam(1, 11);
    }
    /**
     * With the USB playing flag off, status is set to the stopped state 2, which halts the ticker,
     * and the shown start time to 0:00. The play icon then follows whatever status results. The
     * progress bar is always reset.
     */
    private void resetPlayback() {
        if(!(AppContent.getInstance().deviceState.getUsbPlaying())){
            playStatus = 2;
            startTimeView.setText(TimeFormat.format(0));
        }
        if (playStatus == 0) {
            playButton.setImageResource(R.drawable.music_btn_play_sl);
        } else {
            playButton.setImageResource(R.drawable.music_btn_pause_sl);
        }
        if (null == progressBar){
            return;
        }
        progressBar.setProgress(0);
    }

    /**
     * Created with the activity on the main thread, so progressTicker runs there and can update
     * views.
     */
    private Handler handler = new Handler();
    private Runnable progressTicker= new Runnable() {
        @Override
        public void run() {
            // Only status 0 advances the clock. The display stops at the bar's maximum while
            // playTime keeps counting: with a maximum of 180, the views last show 180 and stay
            // there.
            if (playStatus == 0) {
                playTime+=1;
                if (playTime <= progressBar.getMax()) {
                    startTimeView.setText(TimeFormat.format(playTime));
                    progressBar.setProgress(playTime);
                }
            }
            // Reposts itself every second whatever the status. onDestroy removes it; without that,
            // the loop would go on after the screen closes.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_pre:// 上一曲
                if (null == player){
                    return;
                }
                player.resetKey4();
                break;
            case R.id.music_next:// 下一曲
                if (null == player){
                    return;
                }
                player.resetKey5();
                break;
            case R.id.music_play:// 播放暂停按钮
                if (null == player){
                    return;
                }
                // The icon changes at once, based on the status held before the key press.
                // playStatus itself is not changed here, and a status of 2 leaves the icon as it
                // was.
                player.resetKey1();
                if (playStatus == 0) {
                    playButton.setImageResource(R.drawable.music_btn_play_sl);
                } else if(playStatus == 1){
                    playButton.setImageResource(R.drawable.music_btn_pause_sl);
                }
                break;
            // 播放模式（列表循环、单曲循环、随机播放）
            case R.id.music_mode:
                if (null == player){
                    return;
                }
                // Cycles 0, 1, 2 and back to 0. updateModeIcon then sets playMode and the icon
                // from the mode held in device state, so both follow that stored value rather than
                // this increment.
                playMode += 1;
                if (playMode > 2){
                    playMode = 0;
                }
                player.setRepeatModeParam(playMode);
                updateModeIcon(false);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views.
        setContentView(R.layout.nativeplay_activity);
        ((ImageView)findViewById(R.id.music_top)).setImageResource(R.mipmap.top_usb);
        backToMain = true;
        ActivityStack.getInstance().addActivity(this);
        // The stack's class list is cleared and then holds only this class.
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(this.getClass());
        // The load-finished flag is reset to 0 here. It becomes 1 on LOAD_FINISH or when
        // messageHandler receives a message.
        AppContent.getInstance().deviceState.setLoadFinished(0);
        // initViews runs before the system registration, the ticker and EventBus, so their
        // handlers find the views and player already set.
        initViews();
        registerReceiver(statusReceiver, createFilter(), "com.velmelix.hivi.permission.DEVICE_EVENTS", null);
        // Starts the one-second ticker at once.
        handler.post(progressTicker);
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations are removed, matching the two made at creation.
        broadcastManager.unregisterReceiver(statusReceiver);
        unregisterReceiver(statusReceiver);
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        AppContent.getInstance().deviceState.setUsbSdScreenOpen(false);
        // Stops the self-reposting ticker.
        handler.removeCallbacks(progressTicker);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the mode icon and the list when the screen returns, since events may have
        // changed shared state meanwhile.
        updateModeIcon(false);
        if (null != playlistAdapter) {
            playlistAdapter.notifyDataSetChanged();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN,priority = 3)
    public void onMessageEvent(com.velmelix.hivi.bean.ExtraData extraData) {
        switch (extraData.getKey()) {
            case "DEV_CURR_PLAY_USB_MUSIC":
                PlayMusicInfo playInfo = (PlayMusicInfo)extraData.getValue();
                // The track length becomes the bar's maximum, and playTime takes the device's
                // position, so the ticker continues from there. The index goes to selectedIndex
                // and the file index; if the list is not loaded, syncSelection then lowers
                // selectedIndex by one, so an index of 3 highlights row 2.
                progressBar.setMax(playInfo.getMusicCountTime());
                startTimeView.setText(TimeFormat.format(playInfo.getMusicTime()));
                endTimeView.setText(TimeFormat.format(playInfo.getMusicCountTime()));
                playTime = playInfo.getMusicTime();
                selectedIndex = playInfo.getMusicIndex();
                deviceState.setFileIndex(selectedIndex);
                playInfo.getMusicCount();
                syncSelection();
                // Only a track the file list holds names the label; DEVICE_MUSIC_NAME names any other.
                if (selectedIndex >= 0 && selectedIndex < deviceState.getFileList().size()) {
                    musicNameView.setText(deviceState.getFileList().get(selectedIndex).getName());
                }
                break;
            case "UP_DEV_MUSIC_LIST":// 歌曲列表
            case "ACTION_DEVICE_MUSIC_TOTAL":

                playlistAdapter.notifyDataSetChanged();

                break;
            case "DEV_CURR_ISPLAY_USB_MUSIC":
                // The status comes as the request code. If the USB playing flag is still off after
                // this, the status was not 0, and resetPlayback turns it into 2: a report of 1
                // with the flag off ends as status 2, with the start time cleared and the pause
                // icon shown.
                playStatus = extraData.getRequestCode();
                if (playStatus == 0) {
                    AppContent.getInstance().deviceState.setUsbPlaying(true);
                    playButton.setImageResource(R.drawable.music_btn_play_sl);
                } else {
                    playButton.setImageResource(R.drawable.music_btn_pause_sl);
                }
                if(!(AppContent.getInstance().deviceState.getUsbPlaying())){
                    resetPlayback();
                }
                break;
            case "DEV_BTN_STOP_STATE"://播放结束或者停止
                // Status 2 halts the ticker.
                playStatus = 2;
                resetPlayback();
                break;
            case "MUSICPLAYREP":// 播放模式
                updateModeIcon(true);
                break;
            case "VOLUME_LEVE":
                if (null != volumeBar) {
                    //防止弹出框自动消失
                    volumePopup.cancelAutoDismiss();
                    volumeBar.setProgress(AppContent.getInstance().deviceState.getVolume());
                    volumePopup.resetAutoDismiss();
                }
                break;
            case "UDISK_PULLOUT":
                // Status 1 stops the clock before the screen leaves for the main screen.
                playStatus = 1;
                openActivity(new Intent(USBPlayActivity.this, MainActivity.class));
                break;
            case "UDISK_INSERT":
                // Status 0 lets progressTicker resume counting from the current playTime.
                playStatus = 0;
                break;
            case "com.cyleto.rc.BLUETOOTHDISCONNECTION":
                // The event value is a Boolean, and only false leaves for the main screen.
                if(!((Boolean)extraData.getValue())){
                    openActivity(new Intent(USBPlayActivity.this, MainActivity.class));
                }
                break;
            case "LOAD_FINISH":
                // Drops any queued message 1 so messageHandler does not run for it; the loaded
                // flag is set here instead.
                messageHandler.removeMessages(1);
                AppContent.getInstance().deviceState.setLoadFinished(1);
                break;
        }
    }
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, whatever its what value, marks loading finished and sets ready.
            AppContent.getInstance().deviceState.setLoadFinished(1);
            ready = true;
        }
    };

    /**
     * The volume keys open the volume popup the screen built.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the popup when it exists and reports the key handled. Otherwise,
        // including when initViews returned before building the popup, the default handling runs.
        return (null != volumePopup && volumePopup.showOnVolumeKey(keyCode, getWindow().getDecorView())) || super.onKeyDown(keyCode, event);
    }
}
