/*
 * Runs the phone-local music player screen as a view over the MusicServic singleton's playlist and
 * playback state. Rows, transport buttons, the mode button and the seek bar all act on the
 * service. After each action, notifyCurrentSong and syncPlaylistSelection bring the highlighted
 * row and the play icon back into line with the service. A Handler polls the service every 100 ms
 * to move the seek bar and time labels, and polling stops while the user drags. ExtraData events
 * arriving on EventBus refresh the song name, play icon, selection and volume popup. The play mode
 * is kept in the "musicplaymode" preference and read again on every resume.
 */
package com.velmelix.hivi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.MusicCommands;

import com.velmelix.hivi.R;
import com.velmelix.hivi.adapter.BaseListAdapter;
import com.velmelix.hivi.adapter.BaseViewHolder;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.dialog.VolumePopup;
import com.velmelix.hivi.model.Mp3Info;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.settings.DeviceState;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.DividerItemDecoration;
import com.velmelix.hivi.util.TimeFormat;
import com.velmelix.hivi.service.MusicServic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NativeMusicActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * This is the shared AppContent deviceState; it is also handed to VolumePopup.
     */
    private DeviceState settings;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView musicNameText;
    private SeekBar progressSeekBar;

    private RecyclerView playlistView;

    private ImageView preButton;
    private ImageView nextButton;
    private ImageView playButton;
    private ImageView modeButton;

    private BaseListAdapter songAdapter;

    private int playMode = 0;// 0:循环播放，1:单曲循环，2:随机播放
    /**
     * Holds the last position the user dragged to, in the same millisecond units that seekTo and
     * formatMillis receive.
     */
    private int seekProgress = 0;
    /**
     * Index of the row drawn in the highlight colour, or -1 for none. It follows the service's
     * current index after each sync and is compared with each row's position in convertItem.
     */
    private int playingIndex = -1;
    private PopupWindow popupWindow;
    private VolumePopup volumePopup;
    private SeekBar volumeSeekBar;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * This Handler is built along with the activity on the main thread, so progressUpdater always
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * The runnable reposts itself every 100 ms whether or not music is playing, so only
     * removeCallbacks stops it. While paused the bar and labels freeze. Max is reset on every tick
     * so that a track change picks up the new duration.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (MusicServic.getInstance().isPlaying()) {
                progressSeekBar.setMax(MusicServic.getInstance().getDuration());
                progressSeekBar.setProgress(MusicServic.getInstance().getCurrentPosition());
                startTimeText.setText(TimeFormat.formatMillis(MusicServic.getInstance().getCurrentPosition()));
                endTimeText.setText(TimeFormat.formatMillis(MusicServic.getInstance().getDuration()));
            }
            handler.postDelayed(progressUpdater, 100);
        }
    };

    private ImageView btMenuView;
    private ImageView homeMenuView;
    private ImageView eqMenuView;
    private ImageView lampMenuView;

    /**
     * If deviceState.mode is 0, the device is asked for its mode info; otherwise MusicCommands is
     * attached and resetWorkMode is sent. setupPlaylist must run before syncPlaylistSelection,
     * because it creates songAdapter.
     */
    private void bindViews() {
        settings = AppContent.getInstance().deviceState;
        startTimeText = (TextView) findViewById(R.id.play_starttime);
        endTimeText = (TextView) findViewById(R.id.play_endtime);
        musicNameText = (TextView) findViewById(R.id.music_name);
        preButton = (ImageView) findViewById(R.id.music_pre);
        nextButton = (ImageView) findViewById(R.id.music_next);
        playButton = (ImageView) findViewById(R.id.music_play);
        modeButton = (ImageView) findViewById(R.id.music_mode);
        progressSeekBar = (SeekBar) findViewById(R.id.music_progress);

        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);

        homeMenuView = (ImageView) findViewById(R.id.home_menu);
        homeMenuView.setOnClickListener(menuClickListener);
        eqMenuView = (ImageView) findViewById(R.id.eq_menu);
        eqMenuView.setOnClickListener(menuClickListener);
        lampMenuView = (ImageView) findViewById(R.id.lamp_menu);
        lampMenuView.setImageResource(R.mipmap.lampmenu_ch);
        lampMenuView.setOnClickListener(menuClickListener);
        btMenuView = (ImageView) findViewById(R.id.bt_menu);
        btMenuView.setOnClickListener(menuClickListener);

        if (AppContent.getInstance().deviceState.mode == 0) {
            ConnectionManager.getInstance().getSession().requestModeInfo();
        } else {
            ConnectionManager.getInstance().attach(new MusicCommands()).resetWorkMode();
        }
        setupPlaylist();
        if (MusicServic.getInstance().isPlaying()) {
            MusicServic.getInstance().notifyCurrentSong();
            syncPlaylistSelection();
        }

        // The volume popup is built once here; its popup window and seek bar are kept so
        // VOLUME_LEVE events and onDestroy can reach them.
        volumePopup = new VolumePopup(getWindowManager(), this, settings, progressSeekBar.getTop(), Gravity.BOTTOM);
        popupWindow = volumePopup.getPopupWindow();
        volumeSeekBar = volumePopup.getSeekBar();
    }

    private void setupPlaylist() {
        playlistView = (RecyclerView) findViewById(R.id.music_playlist);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);
        playlistView.setHasFixedSize(true);
        playlistView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The adapter is given the service's playlist list as its data, so each row index matches
        // the service's song index.
        songAdapter = new BaseListAdapter<Mp3Info>(this, R.layout.othermusic_list_item, MusicServic.getInstance().getPlaylist()) {
            @Override
            public void convertItem(BaseViewHolder holder, Mp3Info item, int position) {
                // 根据position得到列表中对应的Bean实例，并对Item控件进行数据绑定/设置
                holder.setText(R.id.tf_songName, item.getName());
                // Only the row whose position equals playingIndex gets the select_play_item
                // colour.
                holder.setTextColor(R.id.tf_songName, (playingIndex == position) ? getResources().getColor(R.color.select_play_item) : getResources().getColor(R.color.item_color));
                holder.setOnClickListener(R.id.tf_songName,  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old and new rows are both repainted before playingIndex changes, so
                        // the previous highlight is cleared and the new one drawn.
                        songAdapter.notifyItemChanged(position);
                        songAdapter.notifyItemChanged(playingIndex);
                        playingIndex = position;
                        // Tapping the song that is already current toggles it, while tapping
                        // another song plays that index. Throughout this class, music_btn_play_sl
                        // is the icon for playing and music_btn_pause_sl the icon for paused, as
                        // refreshPlayState shows.
                        if (MusicServic.getInstance().getCurrentIndex() == position) {
                            if (MusicServic.getInstance().isPlaying()) {
                                MusicServic.getInstance().togglePlayPause();
                                playButton.setImageResource(R.drawable.music_btn_pause_sl);
                            } else {
                                MusicServic.getInstance().togglePlayPause();
                                playButton.setImageResource(R.drawable.music_btn_play_sl);
                            }
                        } else {
                            MusicServic.getInstance().setCurrentIndex(position);
                            MusicServic.getInstance().playIndex(position);
                            playButton.setImageResource(R.drawable.music_btn_play_sl);
                        }
                        MusicServic.getInstance().notifyCurrentSong();
                    }
                });
            }
        };
        playlistView.setAdapter(songAdapter);
    }

    /**
     * Repaints the highlight from the service's indices and scrolls to the current song. When a
     * last index exists, its row is repainted too, so the old highlight clears. With no current
     * song (-1), the list scrolls to row 0 and row 0 is repainted.
     */
    private void syncPlaylistSelection() {
        if (MusicServic.getInstance().getLastIndex() != -1) {
            playingIndex = MusicServic.getInstance().getCurrentIndex();
            songAdapter.notifyItemChanged(MusicServic.getInstance().getLastIndex());
            songAdapter.notifyItemChanged(MusicServic.getInstance().getCurrentIndex());
            playlistView.scrollToPosition(MusicServic.getInstance().getCurrentIndex());
        } else {
            playingIndex = MusicServic.getInstance().getCurrentIndex();
            songAdapter.notifyItemChanged(MusicServic.getInstance().getCurrentIndex());
            int position = (MusicServic.getInstance().getCurrentIndex() == -1) ? 0 : MusicServic.getInstance().getCurrentIndex();
            if (MusicServic.getInstance().getCurrentIndex() == -1)
                playlistView.scrollToPosition(0);
            else
                playlistView.scrollToPosition(MusicServic.getInstance().getCurrentIndex());
            songAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Sets the play icon from the service's real state and redraws every row. The current song is
     * announced again whenever music is playing or a song is selected. The title is rewritten only
     * when it differs from the service's current song name.
     */
    private void refreshPlayState() {
        if (MusicServic.getInstance().isPlaying()) {
            playButton.setImageResource(R.drawable.music_btn_play_sl);
            MusicServic.getInstance().notifyCurrentSong();
        } else {
            playButton.setImageResource(R.drawable.music_btn_pause_sl);
            if (MusicServic.getInstance().getCurrentIndex() != -1)
                MusicServic.getInstance().notifyCurrentSong();
        }
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        if (!TextUtils.equals(MusicServic.getInstance().getCurrentSongName(), musicNameText.getText())) {
            musicNameText.setText(MusicServic.getInstance().getCurrentSongName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_pre:
                // Previous and next are guarded by the playlist size; on an empty list they show a
                // toast instead. After a skip the icon is set to playing and the selection is
                // synced to the new index.
                if (MusicServic.getInstance().getPlaylist().size() > 0) {
                    MusicServic.getInstance().playPrevious();
                    playButton.setImageResource(R.drawable.music_btn_play_sl);
                    MusicServic.getInstance().notifyCurrentSong();
                    syncPlaylistSelection();
                } else {
                    AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.nomusictoast, 100, Gravity.CENTER);
                }
                break;
            case R.id.music_play:
                // On an empty playlist the toggle is skipped, so the service is never told to play
                // with no songs.
                if (MusicServic.getInstance().getPlaylist().isEmpty()) {
                    AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.nomusictoast, 100, Gravity.CENTER);
                    break;
                }
                MusicServic.getInstance().togglePlayPause();
                MusicServic.getInstance().notifyCurrentSong();
                syncPlaylistSelection();
                break;
            case R.id.music_next:
                if (MusicServic.getInstance().getPlaylist().size() > 0) {
                    MusicServic.getInstance().playNext(true);
                    playButton.setImageResource(R.drawable.music_btn_play_sl);
                    MusicServic.getInstance().notifyCurrentSong();
                    syncPlaylistSelection();
                } else {
                    AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.nomusictoast, 100, Gravity.CENTER);
                }
                break;
            case R.id.music_mode:
                // Cycles the mode as 0 → 1 → 2 → 0; for example 2 becomes 3, which is above 2 and
                // so wraps to 0. The new value is stored right after, and onResume reads it back.
                if (++playMode > 2) {
                    playMode = 0;
                }
                switch (playMode) {
                    case 0:
                        modeButton.setImageResource(R.drawable.music_btn_loop_sl);
                        AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.list_loop, 100, Gravity.CENTER);
                        break;
                    case 1:
                        modeButton.setImageResource(R.drawable.music_btn_single_sl);
                        AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.single_cycle, 100, Gravity.CENTER);
                        break;
                    case 2:
                        modeButton.setImageResource(R.drawable.music_btn_random_sl);
                        AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.random_play, 100, Gravity.CENTER);
                        break;
                }
                AppContent.getInstance().putPref("musicplaymode", playMode);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nativeplay_activity);
        ImageView top = (ImageView) findViewById(R.id.music_top);
        top.setImageResource(R.mipmap.top_music);
        // Adding this activity to ActivityStack lets MainActivity's INTENT_ACTION handler finish
        // it with finishAll. The class list is reset so that it names only this screen.
        backToMain = true;
        ActivityStack.getInstance().addActivity(this);
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
        bindViews();
        if (MusicServic.getInstance() != null) {
            // playingIndex starts at the service's current index so the first draw highlights the
            // song being played.
            playingIndex = MusicServic.getInstance().getCurrentIndex();
        }
        // Polling starts here and runs until onDestroy. EventBus is registered last, after every
        // view and popup it may touch exists.
        handler.post(progressUpdater);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before the activity window goes away, since Android reports a
        // leaked window for a popup still showing at that point.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        handler.removeCallbacks(progressUpdater);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are acted on; the updater's own setProgress calls arrive with fromUser
        // false and are ignored. Polling is stopped so the updater cannot pull the thumb back
        // mid-drag, and the service seeks on every change.
        if (fromUser) {
            seekProgress = progress;
            handler.removeCallbacks(progressUpdater);
            startTimeText.setText(TimeFormat.formatMillis(seekProgress));
            MusicServic.getInstance().seekTo(seekProgress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored 0 shows the loop icon and 1 the single icon; any other value shows the random
        // icon.
        playMode = AppContent.getInstance().getIntPref("musicplaymode", 0);
        modeButton.setImageResource(playMode == 0 ? R.drawable.music_btn_loop_sl : playMode == 1 ? R.drawable.music_btn_single_sl : R.drawable.music_btn_random_sl);
        refreshPlayState();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Polling restarts when the finger lifts. If playback is paused and the end label shows a
        // duration other than "00:00", playback resumes. Otherwise the bar snaps back to 0.
        handler.post(progressUpdater);
        if (!MusicServic.getInstance().isPlaying()) {
            if (!endTimeText.getText().equals("00:00")) {
                MusicServic.getInstance().togglePlayPause();
                playButton.setImageResource(R.drawable.music_btn_play_sl);
            } else {
                progressSeekBar.setProgress(0);
            }
        }
    }

    /**
     * This subscriber has the default priority, so for a shared ExtraData event it runs after
     * MainActivity's priority-3 handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playState(com.velmelix.hivi.bean.ExtraData data) {
        switch (data.getKey()) {
            case "LOCAL_MUSIC_NEXT":
            case "LOCAL_MUSIC_FRONT":
                syncPlaylistSelection();
                MusicServic.getInstance().notifyCurrentSong();
                refreshPlayState();
                break;
            case "UP_SONGE_FOR_PLAY":
                if (!TextUtils.equals(MusicServic.getInstance().getCurrentSongName(), musicNameText.getText())) {
                    musicNameText.setText(MusicServic.getInstance().getCurrentSongName());
                }
                if (MusicServic.getInstance().isPlaying()) {
                    playButton.setImageResource(R.drawable.music_btn_play_sl);
                } else {
                    playButton.setImageResource(R.drawable.music_btn_pause_sl);
                }
                break;
            case "DEV_BTN_PLAY_BTN":
                refreshPlayState();
                break;
            case "NAV_PLAY_BTN_STATE":
                if (MusicServic.getInstance().getPlaylist().size() > 0) {
                    if (MusicServic.getInstance().isPlaying()) {
                        // Playing state reported for a non-empty playlist also marks phone music
                        // as started in deviceState; the paused case only resyncs the selection.
                        AppContent.getInstance().deviceState.setPhoneMusicStarted(true);
                        playButton.setImageResource(R.drawable.music_btn_play_sl);
                        MusicServic.getInstance().notifyCurrentSong();
                        syncPlaylistSelection();
                    } else {
                        playButton.setImageResource(R.drawable.music_btn_pause_sl);
                        syncPlaylistSelection();
                    }
                }
                break;
            case "NAV_PLAY_STATE":
                MusicServic.getInstance().notifyCurrentSong();
                // NAV_PLAY_STATE treats playback as running without asking the service, setting
                // the play icon and the started flag unconditionally.
                AppContent.getInstance().deviceState.setPhoneMusicStarted(true);
                playButton.setImageResource(R.drawable.music_btn_play_sl);
                MusicServic.getInstance().notifyCurrentSong();
                syncPlaylistSelection();
                break;
            case "VOLUME_LEVE":
                if (volumeSeekBar != null) {
                    // The auto-dismiss timer is cancelled and then restarted around the update, so
                    // the popup stays up for a full period after each volume change.
                    volumePopup.cancelAutoDismiss();
                    volumeSeekBar.setProgress(AppContent.getInstance().deviceState.getVolume());
                    volumePopup.resetAutoDismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The volume keys open the volume popup the screen built.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because of the short-circuit, the default key handling runs only when the popup does not
        // take the key.
        return volumePopup.showOnVolumeKey(keyCode, getWindow().getDecorView()) || super.onKeyDown(keyCode, event);
    }
}
