/*
 * Shows the live equalizer as eight band seek bars plus a volume control. On each resume it reads
 * the band levels from shared device state into bandLevels and the bars. Bar moves write
 * bandLevels, and each commit sets the stored preset index to -1 and then sends all eight levels
 * through CwBluetoothPower. Volume changes go to the device and to device state at once. While
 * started, it listens on EventBus for volume, equalizer and mute events and refreshes the matching
 * views from device state. Reset puts every band at 12 and sets preset index 0.
 */
package com.velmelix.hivi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syretix.power.cwpower.CwBluetoothPower;
import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.ToastUtil;
import com.velmelix.hivi.view.EQVolumeView;
import com.velmelix.hivi.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EqActivity extends BaseActivity implements View.OnClickListener, VerticalSeekBar.SeekBarListener, EQVolumeView.ProgressListener {
    private VerticalSeekBar eqSeekBar1;
    private VerticalSeekBar eqSeekBar2;
    private VerticalSeekBar eqSeekBar3;
    private VerticalSeekBar eqSeekBar4;
    private VerticalSeekBar eqSeekBar5;
    private VerticalSeekBar eqSeekBar6;
    private VerticalSeekBar eqSeekBar7;
    private VerticalSeekBar eqSeekBar8;

    private Button saveButton;
    private Button presetButton;
    private Button resetButton;
    private EQVolumeView volumeView;

    /**
     * Set from device state in onResume and on ACTION_EQ_CHANGE; it is null until the first
     * onResume.
     */
    private int[] bandLevels;
    /**
     * List position gives each bar its band index, so the add order in initViews fixes which bar
     * maps to which band.
     */
    private List<VerticalSeekBar> seekBars = new ArrayList<>();

    private CwBluetoothPower bluetoothPower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eq_activity);
        backToMain = true;
        ActivityStack.getInstance().addActivity(this);
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The array from getBandLevels needs at least eight entries, one per seek bar, or the loop
        // goes out of bounds.
        bandLevels = AppContent.getInstance().deviceState.getBandLevels();
        for (int i = 0; i < seekBars.size(); i++) {
            seekBars.get(i).setProgress(bandLevels[i]);
            // Callbacks are bound after the progress is set, with the list position as the band
            // index.
            seekBars.get(i).setCallback(this, i);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so events arrive only between the two. The
        // pair must stay matched.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the view updates below can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceEvent(com.velmelix.hivi.bean.ExtraData extra) {
        // A null key would throw at this string switch. Unknown keys are ignored.
        switch (extra.getKey()) {
            case "CHANGVOLUME":
                if (volumeView != null) {
                    // The new volume is read from device state, not from the event.
                    volumeView.setProgress(AppContent.getInstance().deviceState.getVolume());
                }
                break;
            case "ACTION_EQ_CHANGE":
                // Only progress is set here; the callbacks stay bound from onResume.
                bandLevels = AppContent.getInstance().deviceState.getBandLevels();
                for (int i = 0; i < seekBars.size(); i++) {
                    seekBars.get(i).setProgress(bandLevels[i]);
                }
                break;
            case "DEV_MUTE_EVE_MSG":
                if (volumeView == null) {
                    return;
                }
                volumeView.refresh();
                break;
        }
    }

    private void initViews() {
        bluetoothPower = CwBluetoothPower.getInstance();
        eqSeekBar1 = (VerticalSeekBar) findViewById(R.id.eq_seekbar1);
        eqSeekBar2 = (VerticalSeekBar) findViewById(R.id.eq_seekbar2);
        eqSeekBar3 = (VerticalSeekBar) findViewById(R.id.eq_seekbar3);
        eqSeekBar4 = (VerticalSeekBar) findViewById(R.id.eq_seekbar4);
        eqSeekBar5 = (VerticalSeekBar) findViewById(R.id.eq_seekbar5);
        eqSeekBar6 = (VerticalSeekBar) findViewById(R.id.eq_seekbar6);
        eqSeekBar7 = (VerticalSeekBar) findViewById(R.id.eq_seekbar7);
        eqSeekBar8 = (VerticalSeekBar) findViewById(R.id.eq_seekbar8);

        seekBars.add(eqSeekBar1);
        seekBars.add(eqSeekBar2);
        seekBars.add(eqSeekBar3);
        seekBars.add(eqSeekBar4);
        seekBars.add(eqSeekBar5);
        seekBars.add(eqSeekBar6);
        seekBars.add(eqSeekBar7);
        seekBars.add(eqSeekBar8);

        saveButton = (Button) findViewById(R.id.eqsave_btn);
        saveButton.setOnClickListener(this);
        presetButton = (Button) findViewById(R.id.eqpreset_btn);
        presetButton.setOnClickListener(this);
        resetButton = (Button) findViewById(R.id.eqreset_btn);
        resetButton.setOnClickListener(this);

        ToastUtil toastUtil = new ToastUtil(this);
        btMenu = (ImageView) findViewById(R.id.home_menu);
        btMenu.setOnClickListener(menuClickListener);
        eqMenu = (ImageView) findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);
        homeMenu = (ImageView) findViewById(R.id.lamp_menu);
        homeMenu.setOnClickListener(menuClickListener);
        eqMenu.setImageResource(R.mipmap.eqmenu_ch);

        volumeView = (EQVolumeView) findViewById(R.id.set_vol);
        volumeView.setCallBack(this);
        // The initial volume comes from device state; later updates arrive through CHANGVOLUME
        // events.
        volumeView.setProgress(AppContent.getInstance().deviceState.getVolume());
    }

    private void applyEq() {
        bluetoothPower.getPowerControl().CustomEqType(bandLevels[0], bandLevels[1], bandLevels[2], bandLevels[3],
                bandLevels[4], bandLevels[5], bandLevels[6], bandLevels[7]);
    }

    @Override
    public void onProgressChanged(int volume) {
        // Each volume change is sent to the device and stored in device state right away.
        bluetoothPower.getPowerControl().soundVolume(volume);
        AppContent.getInstance().deviceState.setVolume(volume);
    }

    @Override
    public void onProgressCommitted(int value, int index) {
        // A manual band commit sets the preset index to -1 before sending the levels.
        AppContent.getInstance().deviceState.setEqPresetIndex(-1);
        applyEq();
    }

    @Override
    public void onProgressChanged(VerticalSeekBar mSeekBar, int value, boolean isUser, int index) {
        // Every change is written, flagged isUser or not, unlike CustomEqAcitivity, which keeps
        // only user moves.
        bandLevels[index] = value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eqpreset_btn:
                Intent intent1 = new Intent(this, EqPresetsActivity.class);
                openActivity(intent1);
                break;
            case R.id.eqreset_btn:
                // Example: after reset all eight entries are 12, the device gets 12 on every band,
                // and the preset index becomes 0.
                for (int i = 0; i < seekBars.size(); i++) {
                    bandLevels[i] = 12;
                    seekBars.get(i).setProgress(12);
                }
                applyEq();
                AppContent.getInstance().deviceState.setEqPresetIndex(0);
                break;
            default:
                break;
        }
    }
}
