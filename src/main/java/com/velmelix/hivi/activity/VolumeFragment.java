/*
 * Lets the user set the connected device's volume, treble and bass with three rotary dials.
 * Releasing a dial stores its value in the shared deviceState and sends it through VolumeCommands.
 * Local broadcasts, an EventBus event and the fragment becoming visible each redraw dials from
 * deviceState rather than from any payload. The receiver and the EventBus subscription are both
 * removed in onDetach.
 */
package com.velmelix.hivi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.hivi.R;
import com.velmelix.hivi.binding.AbstractMicControlBinding;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseFragment;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.view.SoundControlViewTemp;
import app.bluetooth.ConnectionManager;
import app.bluetooth.command.VolumeCommands;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Three dials: volumeControl shows deviceState.getVolume(), trebleControl shows treble and
 * bassControl shows bass.
 */
public class VolumeFragment extends BaseFragment implements SoundControlViewTemp.DialListener {

    private AbstractMicControlBinding binding;
    private VolumeCommands volumeCommands;
    private LocalBroadcastManager broadcastManager;

    private void setupViews() {
        // Attached before the requests below, which go out through this object.
        volumeCommands = ConnectionManager.getInstance().attach(new VolumeCommands());
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Matches the unregister in onDetach.
        broadcastManager.registerReceiver(receiver, createFilter());
        binding.volumeControl.setListener(this);
        binding.bassControl.setListener(this);
        binding.trebleControl.setListener(this);
        // The dials show the stored values before the three requests go out, once per view
        // creation.
        binding.volumeControl.setProgress(AppContent.getInstance().deviceState.getVolume());
        binding.trebleControl.setProgress(AppContent.getInstance().deviceState.treble);
        binding.bassControl.setProgress(AppContent.getInstance().deviceState.bass);
        // Each value is requested once. A dial changes only when a matching broadcast arrives and
        // reloads from deviceState.
        volumeCommands.requestVolume();
        volumeCommands.requestVolumeTreble();
        volumeCommands.requestVolumeBass();
    }

    /**
     * One action per dial, and each one matches a case in the receiver.
     */
    private IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_VOLUME");
        filter.addAction("DEVICE_VOLUME_TREBLE");
        filter.addAction("DEVICE_VOLUME_BASS");
        return filter;
    }

    /**
     * No value is read from the intent; each case reloads its dial from deviceState, so whoever
     * sends must update deviceState first.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_VOLUME":
                    binding.volumeControl.setProgress(AppContent.getInstance().deviceState.getVolume());
                    break;
                case "DEVICE_VOLUME_TREBLE":
                    binding.trebleControl.setProgress(AppContent.getInstance().deviceState.treble);
                    break;
                case "DEVICE_VOLUME_BASS":
                    binding.bassControl.setProgress(AppContent.getInstance().deviceState.bass);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.lb_eq_volume, container, false);
        setupViews();
        // EventBus throws if the same subscriber registers twice, so the check allows this method
        // to run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both the EventBus subscription and the receiver are removed here.
        EventBus.getDefault().unregister(this);
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onDialReleased(SoundControlViewTemp dial, int soundProgress, float angle) {
        switch (dial.getId()) {
            case R.id.lp_volume_vol:
                volumeCommands.setVolumeParam(AppContent.getInstance().deviceState.volume = soundProgress);
                break;
            case R.id.lp_volume_height:
                volumeCommands.setVolumeTrebleParam(AppContent.getInstance().deviceState.treble = soundProgress);
                break;
            case R.id.lp_volume_low:
                volumeCommands.setVolumeBassParam(AppContent.getInstance().deviceState.bass = soundProgress);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialDragged(SoundControlViewTemp dial, int soundProgress, float angle) {
        Log.e("TAG", "soundProgress: " + soundProgress);
    }

    /**
     * Delivered on the main thread so it can touch the view. Only the key CHANGVOLUME is handled,
     * and it reloads the volume dial from deviceState, not from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setVolume(ExtraData extra) {
        switch (extra.getKey()) {
            case "CHANGVOLUME":
                binding.volumeControl.setProgress(AppContent.getInstance().deviceState.getVolume());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (binding != null) {
            binding.volumeControl.setProgress(AppContent.getInstance().deviceState.getVolume());
            binding.trebleControl.setProgress(AppContent.getInstance().deviceState.treble);
            binding.bassControl.setProgress(AppContent.getInstance().deviceState.bass);
        }
    }
}
