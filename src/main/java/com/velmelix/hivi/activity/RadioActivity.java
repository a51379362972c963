/*
 * Drives the FM radio screen of a connected device. User taps and seek-bar drags become FmCommands
 * calls. Local broadcasts from the device connection update the frequency display, the play icon,
 * the scan dialog and the grid of stored channels. Frequencies are held as integers in tenths of a
 * megahertz, and seek-bar progress 0 stands for 875. Channel data lives in the shared AppContent
 * deviceState, which the grid adapter reads on each bind, so a broadcast that changes it shows
 * only after notifyDataSetChanged. The receiver lives from onCreate to onDestroy, while the
 * EventBus subscription lasts only from onStart to onStop.
 */
package com.velmelix.hivi.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.adapter.BaseDataBindingAdapter;
import com.velmelix.hivi.binding.AbstractChannelItemBinding;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.util.ActivityStack;
import app.bluetooth.ConnectionManager;
import app.bluetooth.command.FmCommands;
import app.bluetooth.model.DeviceMessage;
import app.bluetooth.model.EqualizerBands;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadioActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView leftButton;
    private ImageView scanButton;
    private ImageView rightButton;
    private ImageView playButton;

    private TextView pointText;
    private SeekBar frequencySeekBar;

    /**
     * Chosen frequency in tenths of a megahertz. 875 is the offset added to seek-bar progress, so
     * progress 0 means 87.5.
     */
    private int frequency = 875;
    /**
     * Set by a user drag and cleared once the value is sent, so a touch that never moves the bar
     * sends nothing.
     */
    private boolean frequencyChanged = false;

    private ProgressDialog progressDialog;

    /**
     * Obtained in initViews through ConnectionManager.attach; the later null checks guard on that
     * result.
     */
    private FmCommands fmController;
    private LocalBroadcastManager broadcaster;

    /**
     * Tracks whether the device reports a scan in progress; DEVICE_FM_SEARCH broadcasts set and
     * clear it.
     */
    private boolean searching = false;

    private ImageView homeMenuView;
    private ImageView eqMenuView;
    private ImageView lampMenuView;
    private ImageView btMenuView;

    private RecyclerView channelList;

    /**
     * Any message delivered to this handler shows a centered timeout toast and dismisses the scan
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppContent.getInstance().toastHelper.showTextWithGravity("The search timeout", 1000, Gravity.CENTER);
            progressDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // Each transport button maps to exactly one FmCommands call, and only the scan button also
        // changes local state.
        switch (v.getId()) {
            case R.id.fm_play_btn:
                fmController.resetFmKey1();
                break;
            case R.id.radio_leftbtn:
                fmController.resetFmKey12();
                break;
            case R.id.radio_scanbtn:
                fmController.resetFmKey16();
                // With a count of -1, the check position >= count in convertItem holds for all ten
                // positions, 0 to 9, so every cell is drawn with the normal background until new
                // totals arrive.
                AppContent.getInstance().deviceState.setFmChannelCount(-1);
                channelList.getAdapter().notifyDataSetChanged();
                break;
            case R.id.radio_rightbtn:
                fmController.resetFmKey11();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_activity);

        backToMain = true;
        // Registers this instance with ActivityStack, then clears its class list and records only
        // this class.
        ActivityStack.getInstance().addActivity(this);
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
        initViews();

        // Registered here and removed in onDestroy, so broadcasts keep arriving while the activity
        // is stopped but not yet destroyed.
        broadcaster = LocalBroadcastManager.getInstance(this);
        broadcaster.registerReceiver(receiver,createFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcaster.unregisterReceiver(receiver);
    }

    /**
     * Initialize views.
     */
    private void initViews() {
        // The FmCommands returned by attach sends every command on this screen, so initViews must
        // run before any click or broadcast handler uses fmController.
        fmController = ConnectionManager.getInstance().attach(new FmCommands());
        pointText = (TextView) findViewById(R.id.fm_point);
        playButton = (ImageView) findViewById(R.id.fm_play_btn);
        frequencySeekBar = (SeekBar) findViewById(R.id.fm_radio);
        leftButton = (ImageView) findViewById(R.id.radio_leftbtn);
        scanButton = (ImageView) findViewById(R.id.radio_scanbtn);
        rightButton = (ImageView) findViewById(R.id.radio_rightbtn);
        homeMenuView = (ImageView) findViewById(R.id.home_menu);
        // Each menu view is also copied into the inherited field of the same role (homeMenu,
        // eqMenu, lampMenu, btMenu) and wired to the inherited menuClickListener.
        homeMenu = homeMenuView;
        homeMenuView.setOnClickListener(menuClickListener);
        eqMenuView = (ImageView) findViewById(R.id.eq_menu);
        eqMenu = eqMenuView;
        eqMenuView.setOnClickListener(menuClickListener);
        lampMenuView = (ImageView) findViewById(R.id.lamp_menu);
        lampMenu = lampMenuView;
        lampMenuView.setOnClickListener(menuClickListener);
        btMenuView = (ImageView) findViewById(R.id.bt_menu);
        btMenu = btMenuView;
        btMenuView.setOnClickListener(menuClickListener);
        progressDialog = new ProgressDialog(this);
        // Back presses and outside touches cannot close the dialog. It closes only through its
        // stop button, a DEVICE_FM_SEARCH value other than 1, DEVICE_LIST_OVER, or a handler
        // message.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.stop_scanfm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stop button sends a different scan key from the scan button, then closes the
                // dialog without waiting for a reply.
                fmController.resetFmKey16Alt();
                progressDialog.dismiss();
            }
        });
        leftButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        frequencySeekBar.setOnSeekBarChangeListener(this);

        // When the connected flag is set and the stored mode is 3, only mode info is requested;
        // with any other mode, resetWorkMode is sent instead. When the flag is not set, mode info,
        // the channel total and the channel list are all requested.
        if (AppContent.getInstance().deviceState.getConnectedFlag()) {
            if (fmController != null) {
                if (AppContent.getInstance().deviceState.mode == 3)
                    ConnectionManager.getInstance().getSession().requestModeInfo();
                else
                    fmController.resetWorkMode();
            }
        } else {
            ConnectionManager.getInstance().getSession().requestModeInfo();
            if (fmController != null) {
                fmController.requestFmTotalChannels();
                fmController.requestFmList();
            }
        }
        channelList = (RecyclerView) findViewById(R.id.fm_channel_list);
        // The grid always has ten cells. The Float items only hold the indices 0 to 9, and
        // convertItem reads the real frequencies from deviceState by position.
        List<Float> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add((float) i);
        }
        // Five columns over ten cells gives two rows.
        channelList.setLayoutManager(new GridLayoutManager(this, 5));
        channelList.setHasFixedSize(true);
        channelList.setAdapter(new BaseDataBindingAdapter<Float, AbstractChannelItemBinding>(RadioActivity.this, R.layout.item_fm_channle_list, list) {
            @Override
            public void convertItem(final AbstractChannelItemBinding binding, Float item, final int position) {
                // Cells at or beyond the stored channel count get the normal background. For
                // example, with a count of 3, positions 0 to 2 are drawn selected and positions 3
                // to 9 normal.
                if (position >= AppContent.getInstance().deviceState.getFmChannelCount()) {
                    binding.channelPoint.setBackgroundResource(R.mipmap.fm_channel_normal);
                } else {
                    binding.channelPoint.setBackgroundResource(R.mipmap.fm_channel_selected);
                    // The count and the list can differ in size, so text is set only when a
                    // frequency exists at this position.
                    if (AppContent.getInstance().deviceState.getFmChannels().size() > position) {
                        binding.channelPoint.setText(String.valueOf(AppContent.getInstance().deviceState.getFmChannels().get(position)));
                    }
                    binding.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Channels are sent 1-based: tapping position 0 selects channel 1. The
                            // size check runs at tap time, so after a scan has emptied the list
                            // the tap does nothing.
                            if(position<AppContent.getInstance().deviceState.fmChannels.size())
                                fmController.setFmCurrentChannelParam(position + 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as setProgress from a DEVICE_FM_CURRENT_FREQ broadcast, are
        // ignored here so they do not mark the frequency as changed.
        if (!fromUser)
            return;
        // For example, progress 138 gives 1013, which is shown as 101.3.
        frequency = 875 + progress;
        float fre = frequency / 10f;
        pointText.setText(fre + "");
        frequencyChanged = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //only send the frequency when the user moved the seek bar
        if (frequencyChanged) {
            // Sends the value in megahertz, so 1013 goes out as 101.3f, once per drag when the
            // finger lifts.
            fmController.setFmFrequencyParam(frequency / 10f);
            frequencyChanged = false;
        }
    }

    /**
     * Updates the play button icon.
     *
     * @param i 0：show play、 1：show pause
     */
    private void updatePlayButton(int i) {

        // Values other than 0 and 1 leave the icon unchanged.
        switch (i) {
            case 0:
                playButton.setImageResource(R.drawable.music_btn_play_sl);
                break;
            case 1:
                playButton.setImageResource(R.drawable.music_btn_pause_sl);
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed only while started, so playState receives no events while the screen is
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playState(com.velmelix.hivi.bean.ExtraData extraData) {
        switch (extraData.getKey()) {
            case "DEV_MUTE_EVE_MSG":
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filter actions that have no case here, DEVICE_FM_CUR_CH and DEVICE_MUTE_STATUS, pass
            // through without effect. Each case reads the Serializable extra stored under the same
            // key as its action and casts it to the expected DeviceMessage type.
            switch (intent.getAction()) {

                case "DEVICE_PLAY_STATUS":
                    DeviceMessage<int[]> playStatusMessage = (DeviceMessage<int[]>) intent.getSerializableExtra("DEVICE_PLAY_STATUS");
                    // The icon changes only when the first value is 3, the same number initViews
                    // compares with deviceState.mode. A second value of 0 shows play, and any
                    // other value shows pause.
                    if (playStatusMessage.getValue()[0] == 3) {
                        if (playStatusMessage.getValue()[1] == 0)
                            updatePlayButton(0);
                        else
                            updatePlayButton(1);
                    }
                    break;
                case "DEVICE_WORK_MODE":
                    DeviceMessage<int[]> workModeMessage = (DeviceMessage<int[]>) intent.getSerializableExtra("DEVICE_WORK_MODE");
                    // Only a work mode value of 3 triggers a request for the current frequency.
                    if (workModeMessage.getValue()[0] == 3) {
                        fmController.requestFmFreq();
                    }
                    break;
                case "DEVICE_FM_LIST":
                    DeviceMessage<EqualizerBands> fmListMessage = (DeviceMessage<EqualizerBands>) intent.getSerializableExtra("DEVICE_FM_LIST");
                    EqualizerBands equalizerBands = fmListMessage.getValue();
                    // Bands arrive in tenths and are stored divided by ten, so 1012 becomes 101.2.
                    // The list replaces the one held before.
                    AppContent.getInstance().deviceState.getFmChannels().clear();
                    for (int i = 0; i < equalizerBands.getBands().length; i++) {
                        AppContent.getInstance().deviceState.getFmChannels().add(equalizerBands.getBands()[i].floatValue() / 10f);
                    }
                    // Redraws the grid so the cells show the new frequencies as text.
                    channelList.getAdapter().notifyDataSetChanged();
                    break;
                case "DEVICE_FM_TOTAL_CH":
                    Log.e("TAG","FmFragment DEVICE_FM_TOTAL_CH onReceive: ");
                    DeviceMessage<Integer> deviceMessage = (DeviceMessage<Integer>) intent.getSerializableExtra("DEVICE_FM_TOTAL_CH");
                    // The count is stored without redrawing the grid. Cells reflect it on the next
                    // notifyDataSetChanged, for example after a DEVICE_FM_LIST broadcast.
                    AppContent.getInstance().deviceState.setFmChannelCount(deviceMessage.getValue());
                    break;
                case "DEVICE_FM_SEARCH"://Search the channel or not
                    final DeviceMessage<Integer> searchMessage = (DeviceMessage<Integer>) intent.getSerializableExtra("DEVICE_FM_SEARCH");
                    final int mark = searchMessage.getValue();
                    // A value of 1 starts the scan state: the dialog is shown if it is not already
                    // open, the stored channels are emptied and the grid is redrawn. Any other
                    // value ends the scan state and requests the new total and list.
                    if (mark == 1) {
                        searching = true;
                        if (!progressDialog.isShowing()) {
                            progressDialog.setMessage("Search the channel");
                            progressDialog.show();
                        }
                        AppContent.getInstance().deviceState.fmChannels.clear();
                        channelList.getAdapter().notifyDataSetChanged();
                    } else {

                        searching = false;
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (fmController != null) {
                            fmController.requestFmTotalChannels();
                            fmController.requestFmList();
                        }

                    }
                    break;
                case "DEVICE_FM_CURRENT_FREQ"://FM frequency update
                    final DeviceMessage<Float> frequencyMessage = (DeviceMessage<Float>) intent.getSerializableExtra("DEVICE_FM_CURRENT_FREQ");
                    // The value is in tenths, like the seek bar, so 1013 sets progress 138 and
                    // shows 101.3. The int cast drops any fraction.
                    frequencySeekBar.setProgress((int) (frequencyMessage.getValue() - 875));
                    pointText.setText((frequencyMessage.getValue() / 10f) + "");
                    break;
                case "DEVICE_LIST_OVER":
                    // Closes the scan dialog only if it is still open.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Lists every action the receiver is registered for. An action added to the receiver's switch
     * is delivered only once it is also added here.
     */
    private IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_FM_CUR_CH");
        filter.addAction("DEVICE_FM_CURRENT_FREQ");
        filter.addAction("DEVICE_FM_TOTAL_CH");
        filter.addAction("DEVICE_FM_SEARCH");
        filter.addAction("DEVICE_MUTE_STATUS");
        filter.addAction("DEVICE_PLAY_STATUS");
        filter.addAction("DEVICE_WORK_MODE");
        filter.addAction("DEVICE_FM_LIST");
        filter.addAction("DEVICE_LIST_OVER");
        return filter;
    }
}
