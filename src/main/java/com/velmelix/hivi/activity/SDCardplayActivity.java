/*
 * Runs the SD card playback screen: it shows the current track's name, elapsed and total time, a
 * playlist and transport buttons, and sends the user's taps to the device through a MusicCommands
 * object from ConnectionManager. Device state arrives two ways, as local broadcasts handled by
 * deviceReceiver and as EventBus ExtraData events on the main thread. Both paths write the same
 * fields (playState, selectedIndex, currentPosition) and the shared DeviceState held by
 * AppContent. onCreate clears the load-finished flag, builds the views and starts a one-second
 * ticker that advances the elapsed time while playState is 0. onDestroy unregisters the receiver
 * and EventBus, dismisses the volume popup and stops the ticker.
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

public class SDCardplayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView musicNameView;
    private DeviceState playerModel;
    private RecyclerView playlistView;
    private ImageView preButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView modeButton;
    private ImageView homeMenuButton;
    private ImageView eqMenuButton;
    private ImageView lampMenuButton;
    private ImageView btMenuButton;
    private MusicCommands playerControl;
    private LocalBroadcastManager localBroadcastManager;
    private PopupWindow popupWindow;
    /**
     * Track number taken from the last DEVICE_MUSIC_NAME broadcast.
     */
    private int musicId;
    /**
     * Play state as the device reports it. The code treats 0 as playing (the ticker counts and the
     * SD playing flag is set) and 2 as stopped. The initial value 1 counts as not playing.
     */
    private int playState = 1;
    /**
     * Zero-based playlist row drawn in the selected colour; -1 means no row is chosen.
     */
    private int selectedIndex = -1;
    /**
     * Elapsed time in one-second ticker steps, seeded from DEV_CURR_PLAY_SD_MUSIC.
     */
    private int currentPosition;
    private BaseListAdapter adapter;
    /**
     * Repeat mode in the range 0 to 2, reloaded from the model by updatePlayModeIcon and stepped
     * by the mode button.
     */
    private int playMode = 0;
    /**
     * Set only by messageHandler.
     */
    private boolean playerReady;

    private SeekBar progressBar;
    private SeekBar volumeBar;
    private VolumePopup volumePanel;

    /**
     * The filter registers more actions, but this switch acts only on DEVICE_MUSIC_NAME and
     * DEVICE_PLAY_STATUS; any other action passes through without effect.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_MUSIC_NAME":
                    DeviceMessage nameMessage = (DeviceMessage) intent.getSerializableExtra("DEVICE_MUSIC_NAME");
                    // The track number is stored before the name is parsed, so it is kept even
                    // when the name cannot be cut.
                    musicId = ((MusicNameInfo) nameMessage.getValue()).getTrack();
                    StringBuffer buff = new StringBuffer();
                    try {
                        // Keeps the name up to the last dot plus the three characters after it:
                        // for "song.mp3x" the dot is at 4, so it keeps 0 to 8, "song.mp3". If the
                        // name is too short for that end index, as with "a.mp", substring throws,
                        // the catch swallows it and the label keeps its old text.
                        buff.append(((MusicNameInfo) nameMessage.getValue()).getMusicName().substring(0, ((MusicNameInfo) nameMessage.getValue()).getMusicName().lastIndexOf('.') + 4));
                        musicNameView.setText(buff);
                    } catch (IndexOutOfBoundsException e) {

                    }
                    break;
                case "DEVICE_PLAY_STATUS":
                    DeviceMessage statusMessage = (DeviceMessage) intent.getSerializableExtra("DEVICE_PLAY_STATUS");
                    int[] status = (int[]) statusMessage.getValue();
                    // The play state is the second element of the status array.
                    playState = status[1];
                    if (playState == 0) {
                        // Only a playing state sets the SD playing flag; other states leave it as
                        // it was.
                        AppContent.getInstance().deviceState.setSdPlaying(true);
                        playButton.setImageResource(R.drawable.music_btn_play_sl);
                    } else {
                        playButton.setImageResource(R.drawable.music_btn_pause_sl);
                    }
                    break;
            }
        }
    };

    private Handler handler = new Handler();
    // Advances the elapsed time once per second while playing.
    private Runnable progressTicker = new Runnable() {
        public void run() {
            // Counting stops at any other playState, but the task keeps rescheduling itself.
            if (playState == 0) {
                currentPosition++;
                // Past the bar's maximum the count still grows, but the label and bar are no
                // longer moved: with a maximum of 180, position 181 is not shown.
                if (currentPosition <= progressBar.getMax()) {
                    startTimeView.setText(TimeFormat.format(currentPosition));
                    progressBar.setProgress(currentPosition);
                }
            }

            // Reposting from inside run keeps one tick per second until onDestroy removes the
            // callback.
            handler.postDelayed(progressTicker, 1000);
        }
    };

    /**
     * Any message it handles marks loading finished and sets playerReady; LOAD_FINISH removes
     * pending messages with what 1 so they cannot fire afterwards.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppContent.getInstance().deviceState.setLoadFinished(1);
            playerReady = true;
        }
    };

    private void initPlaylist() {
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        playlistView.setHasFixedSize(true);
        playlistView.addOnScrollListener(new PageRequestScrollListener());
        playlistView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The adapter reads rows straight from the model's music list, so changes to that list
        // show only after notifyDataSetChanged.
        adapter = new BaseListAdapter<SdCardMusicInfo>(this, R.layout.othermusic_list_item, playerModel.getMusicList()) {

            @Override
            public void convertItem(BaseViewHolder holder, SdCardMusicInfo item, int position) {
                holder.setText(R.id.tf_songName, playerModel.getMusicList().get(position).getName());
                // Both playState branches pick select_play_item, so the selected row has one
                // colour whether or not it plays; other rows use item_color.
                holder.setTextColor(R.id.tf_songName, selectedIndex == position ? (playState == 1 ? getResources().getColor(R.color.select_play_item)
                        : getResources().getColor(R.color.select_play_item)) : getResources().getColor(R.color.item_color));
                ((TextView) holder.findView(R.id.tf_songName)).setSelected(true);
                holder.setOnClickListener(R.id.tf_songName, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tapped row is highlighted at once, before and even without a command
                        // being sent.
                        selectedIndex = position;
                        adapter.notifyDataSetChanged();
                        if (playerControl == null) return;
                        // The model's current track is one-based, so row position matches when
                        // currentTrack minus 1 equals it. Tapping the current row sends resetKey1
                        // whatever playState is.
                        if (playerModel.getCurrentTrack() - 1 == position) {
                            if (playState == 0) {
                                playerControl.resetKey1();
                            } else {
                                playerControl.resetKey1();
                            }
                        } else {
                            // Track numbers sent to the device are one-based: tapping row 2 asks
                            // for track 3.
                            playerControl.setMusicIdParam(position + 1);
                        }
                    }
                });
            }

        };

        playlistView.setAdapter(adapter);

    }

    private void updatePlayModeIcon(boolean isUpdate) {
        // playMode always mirrors the model's repeat mode, so the next mode click starts from the
        // device's value. 0 is loop, 1 single, 2 random, and any other value leaves the icon
        // unchanged.
        playMode = playerModel.getSdRepeatMode();
        switch (playerModel.getSdRepeatMode()) {
            case 0:
                modeButton.setImageResource(R.drawable.music_btn_loop_sl);
                break;
            case 1:
                modeButton.setImageResource(R.drawable.music_btn_single_sl);
                break;
            case 2:
                modeButton.setImageResource(R.drawable.music_btn_random_sl);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(deviceReceiver, buildIntentFilter());
        // Later device calls depend on this attach result; a null result makes initViews return
        // early below.
        playerControl = ConnectionManager.getInstance().attach(new MusicCommands());
        playerModel = AppContent.getInstance().deviceState;
        progressBar = (SeekBar) findViewById(R.id.music_progress);
        progressBar.setEnabled(false);
        musicNameView = (TextView) findViewById(R.id.music_name);
        startTimeView = (TextView) findViewById(R.id.play_starttime);
        endTimeView = (TextView) findViewById(R.id.play_endtime);
        playlistView = (RecyclerView) findViewById(R.id.music_playlist);
        preButton = (ImageView) findViewById(R.id.music_pre);
        playButton = (ImageView) findViewById(R.id.music_play);
        nextButton = (ImageView) findViewById(R.id.music_next);
        modeButton = (ImageView) findViewById(R.id.music_mode);
        // Each menu image is also stored in the matching homeMenu, eqMenu, lampMenu or btMenu
        // field, and all four share menuClickListener.
        homeMenu = homeMenuButton = (ImageView) findViewById(R.id.home_menu);
        homeMenuButton.setOnClickListener(menuClickListener);
        eqMenu = eqMenuButton = (ImageView) findViewById(R.id.eq_menu);
        eqMenuButton.setOnClickListener(menuClickListener);
        lampMenu = lampMenuButton = (ImageView) findViewById(R.id.lamp_menu);
        lampMenuButton.setOnClickListener(menuClickListener);
        btMenuButton = (ImageView) findViewById(R.id.bt_menu);
        btMenu = btMenuButton;
        btMenuButton.setOnClickListener(menuClickListener);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);

        // With auto-connect on, a device whose mode is not 2 is switched by resetWorkModeTwo;
        // otherwise, and whenever auto-connect is off, only the mode info is requested.
        if (AppContent.getInstance().deviceState.getAutoConnect()) {
            // Returning here or at the null check below skips the volume popup, the status
            // request, the playlist setup and the first list load.
            if (playerControl == null) return;
            if (AppContent.getInstance().deviceState.mode != 2) {
                playerControl.resetWorkModeTwo();
            } else {
                playerControl.requestModeInfo();
            }
        } else {

            if (playerControl == null) {
                return;
            }
            playerControl.requestModeInfo();
        }
        // The popup's seek bar and window are kept so that VOLUME_LEVE can move the bar and
        // onDestroy can dismiss it.
        volumePanel = new VolumePopup(getWindowManager(), this, playerModel, progressBar.getTop(), Gravity.BOTTOM);
        popupWindow = volumePanel.getPopupWindow();
        volumeBar = volumePanel.getSeekBar();
        playerControl.requestMusicStatus();
        initPlaylist();
        loadPlaylist();
    }

    /**
     * Every action listed here reaches deviceReceiver through the local broadcast manager.
     */
    private IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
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
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nativeplay_activity);
        ImageView background = findViewById(R.id.music_top);
        background.setImageResource(R.mipmap.top_tf);
        // The screen registers itself in ActivityStack and clears the stack's class list, so this
        // class is the only one recorded there.
        backToMain = true;
        ActivityStack.getInstance().addActivity(this);
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
        // The load-finished flag is 0 until LOAD_FINISH or messageHandler sets it to 1.
        AppContent.getInstance().deviceState.setLoadFinished(0);
        initViews();

        // Starts the self-reposting ticker; it runs on the main looper after onCreate returns.
        handler.post(progressTicker);
        // Registered last, so no event arrives before the views and adapter are set up.
        EventBus.getDefault().register(this);
    }

    private void scrollToSelected() {
        // Runs while the list is not marked loaded (as on the USB screen). A selectedIndex of -1
        // means no row is chosen yet, and it then falls back to the device's current track. A
        // current track of -1 leaves the selection as it is.
        if (!playerModel.getListLoaded()) {
            if (selectedIndex == -1 || selectedIndex > playerModel.getMusicList().size()) {
                if (playerModel.getCurrentTrack() != -1) {
                    selectedIndex = playerModel.getCurrentTrack() - 1;
                    playlistView.scrollToPosition(playerModel.getCurrentTrack() - 1);
                    adapter.notifyDataSetChanged();
                } else {
                    playlistView.scrollToPosition(0);
                }

            } else {
                selectedIndex = playerModel.getCurrentTrack() - 1;
                adapter.notifyDataSetChanged();
                playlistView.scrollToPosition(playerModel.getCurrentTrack() - 1);
            }

        }
    }

    private void loadPlaylist() {
        if (playerControl == null) return;
        // The track total is asked for only when the model's list is empty, but setMusicRangeParam
        // is sent on every call with 1 and 11.
        if (AppContent.getInstance().deviceState.getMusicList().isEmpty()) {
            playerControl.requestMusicTotal();
        }
        playerControl.setMusicRangeParam(1, 11);
    }

    /**
     * Runs on the main thread with priority 3, so it may touch views directly.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(com.velmelix.hivi.bean.ExtraData extraData) {
        Intent intent;
        switch (extraData.getKey()) {
            case "ACTION_DEVICE_MUSIC_TOTAL":
                adapter.notifyDataSetChanged();
                break;
            case "DEV_BTN_STOP_STATE":
                // The stop event forces playState to 2 before resetPlayback, so the ticker halts
                // even when the SD playing flag is still set.
                playState = 2;
                resetPlayback();
                break;
            case "DEV_MUTE_EVE_MSG":
                break;
            case "DEV_CURR_PLAY_SD_MUSIC":
                PlayMusicInfo playMusic = (PlayMusicInfo) extraData.getValue();
                // Example: musicCountTime 200 and musicTime 30 set the bar maximum to 200, the
                // labels to the formatted 30 and 200, and the ticker's count to 30.
                progressBar.setMax(playMusic.getMusicCountTime());
                startTimeView.setText(TimeFormat.format(playMusic.getMusicTime()));
                endTimeView.setText(TimeFormat.format(playMusic.getMusicCountTime()));
                currentPosition = playMusic.getMusicTime();
                selectedIndex = playMusic.getMusicIndex();
                // The device's music index becomes the model's current track. If the list is not
                // marked loaded, scrollToSelected then sets selectedIndex to that index minus 1,
                // so index 5 selects and names row 4. If it is marked loaded, row 5 is used as is.
                playerModel.setCurrentTrack(selectedIndex);
                playMusic.getMusicCount();
                scrollToSelected();
                // Only a track the music list holds names the label; DEVICE_MUSIC_NAME names any other.
                if (selectedIndex >= 0 && selectedIndex < playerModel.getMusicList().size()) {
                    musicNameView.setText(playerModel.getMusicList().get(selectedIndex).getName());
                }
                break;
            case "DEV_CURR_ISPLAY_SD_MUSIC":
                // The request code carries the play state. With the SD playing flag clear, the
                // icon is set and then resetPlayback stops the ticker and zeroes the bar.
                playState = extraData.getRequestCode();
                if (playState == 0) {
                    AppContent.getInstance().deviceState.setSdPlaying(true);
                    playButton.setImageResource(R.drawable.music_btn_play_sl);
                } else {
                    playButton.setImageResource(R.drawable.music_btn_pause_sl);
                }
                // When the SD playing flag is clear, playback is reset after the icon is set.
                if (!AppContent.getInstance().deviceState.getSdPlaying()) {
                    resetPlayback();
                }
                break;
            case "SDCARD_PULLOUT":
                // Pulling the card marks the state as not playing and returns to MainActivity.
                playState = 1;
                intent = new Intent(this, MainActivity.class);
                openActivity(intent);
                break;
            case "com.cyleto.rc.BLUETOOTHDISCONNECTION":
                // The value is unboxed, so this case expects a Boolean; true keeps the screen
                // open, false returns to MainActivity.
                Boolean isReset = (Boolean) extraData.getValue();
                if (!isReset) {
                    intent = new Intent(this, MainActivity.class);
                    openActivity(intent);
                }
                break;
            case "SDCARD_INSERT":
                // Only the state changes here, which restarts the ticker's counting without
                // touching the views.
                playState = 0;
                break;
            case "VOLUME_LEVE":

                // Return leaves the whole handler when the popup was never built. Cancelling and
                // then resetting the auto-dismiss keeps the popup open while the bar follows the
                // model's volume.
                if (volumeBar == null) return;
                volumePanel.cancelAutoDismiss();
                volumeBar.setProgress(AppContent.getInstance().deviceState.getVolume());
                volumePanel.resetAutoDismiss();

                break;
            case "LOAD_FINISH":
                // A message with what 1 still waiting is dropped, so only this path marks loading
                // finished, and playerReady is left unchanged.
                messageHandler.removeMessages(1);
                AppContent.getInstance().deviceState.setLoadFinished(1);
                break;
            case "UP_DEV_MUSIC_LIST":
                // The model's list has already changed, so redrawing is enough.
                adapter.notifyDataSetChanged();
                break;
            case "MUSICPLAYREP":
                // The device's repeat-mode reply refreshes playMode and the icon from the model.
                updatePlayModeIcon(true);
                break;
            default:
                break;
        }
    }

    private void resetPlayback() {
        // With the SD playing flag clear, this sets playState to the stopped state 2, which halts the
        // ticker, and the elapsed label to 0 but leaves currentPosition unchanged. The bar's
        // progress is cleared in either case.
        if (!AppContent.getInstance().deviceState.getSdPlaying()) {
            playState = 2;
            startTimeView.setText(TimeFormat.format(0));
        }
        if (playState == 0) {
            playButton.setImageResource(R.drawable.music_btn_play_sl);
        } else {
            playButton.setImageResource(R.drawable.music_btn_pause_sl);
        }
        if (progressBar == null) return;
        progressBar.setProgress(0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Previous and next return once their key command is sent; play and mode also update their
     * icons here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_pre:
                if (playerControl == null) return;
                playerControl.resetKey4();
                return;
            case R.id.music_play:
                if (playerControl == null) return;
                // The icon is chosen from the state held before the device answers; playState 2
                // leaves the icon as it was, and later status messages set the final icon.
                playerControl.resetKey1();
                if (playState == 0) {
                    playButton.setImageResource(R.drawable.music_btn_play_sl);
                } else if (playState == 1) {
                    playButton.setImageResource(R.drawable.music_btn_pause_sl);
                }
                break;
            case R.id.music_next:
                if (playerControl == null) return;
                playerControl.resetKey5();
                return;
            case R.id.music_mode:
                if (playerControl == null) return;
                // Steps 0 to 1, 1 to 2 and 2 back to 0. updatePlayModeIcon then reloads playMode
                // and the icon from the model, so both show the model's value until a MUSICPLAYREP
                // event refreshes them.
                ++playMode;
                if (playMode > 2) {
                    playMode = 0;
                }
                playerControl.setRepeatModeParam(playMode);
                updatePlayModeIcon(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Each registration from onCreate and initViews is released here; the popup is dismissed
        // only if it was built.
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(deviceReceiver);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Clears the shared USB/SD screen-open flag in DeviceState.
        AppContent.getInstance().deviceState.setUsbSdScreenOpen(false);
        handler.removeCallbacks(progressTicker);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The repeat mode may change while the screen is hidden, so the icon is re-read from the
        // model each time it returns.
        updatePlayModeIcon(false);
    }

    /**
     * The volume keys open the volume popup the screen built.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key goes to super when there is no popup or the popup does not handle the key.
        return (volumePanel != null && volumePanel.showOnVolumeKey(keyCode, getWindow().getDecorView())) || super.onKeyDown(keyCode, event);
    }
}
