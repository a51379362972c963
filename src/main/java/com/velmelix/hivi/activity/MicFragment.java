/*
 * Lets the user set five microphone parameters on the connected device with rotary dials.
 * Releasing a dial writes its value into the shared deviceState and sends it through
 * VolumeCommands. Device broadcasts and the fragment becoming visible both redraw the dials from
 * deviceState. The receiver registered in setupViews stays active until onDetach.
 */
package com.velmelix.hivi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.hivi.R;
import com.velmelix.hivi.binding.AbstractSoundControlBinding;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseFragment;
import com.velmelix.hivi.view.SoundControlViewTemp;
import app.bluetooth.ConnectionManager;
import app.bluetooth.command.VolumeCommands;

/**
 * Five dials, each mirroring the deviceState field of the same name, except micReverb, which
 * mirrors micRepeatCount.
 */
public class MicFragment extends BaseFragment implements SoundControlViewTemp.DialListener {
    private AbstractSoundControlBinding binding;
    private VolumeCommands volumeCommands;
    private LocalBroadcastManager broadcastManager;

    /**
     * Requires binding to be inflated already. Listeners are attached before the starting values
     * are set, and the commands object is attached before any dial can be released.
     */
    private void setupViews() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Paired with the unregister in onDetach().
        broadcastManager.registerReceiver(receiver, createFilter());
        binding.micVolume.setListener(this);
        binding.micEcho.setListener(this);
        binding.micBass.setListener(this);
        binding.micTreble.setListener(this);
        binding.micReverb.setListener(this);
        // Every value a dial sends on release goes through this object.
        volumeCommands = ConnectionManager.getInstance().attach(new VolumeCommands());
        // The dials start from the cached deviceState values. Nothing is requested from the device
        // here.
        binding.micVolume.setProgress(AppContent.getInstance().deviceState.micVolume);
        binding.micEcho.setProgress(AppContent.getInstance().deviceState.micEcho);
        binding.micBass.setProgress(AppContent.getInstance().deviceState.micBass);
        binding.micTreble.setProgress(AppContent.getInstance().deviceState.micTreble);
        binding.micReverb.setProgress(AppContent.getInstance().deviceState.micRepeatCount);
    }
    /**
     * One action per dial, and each one matches a case in the receiver.
     */
    private IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_MIC_VOLUME");
        filter.addAction("DEVICE_MIC_ECHO");
        filter.addAction("DEVICE_MIC_TREBLE");
        filter.addAction("DEVICE_MIC_BASS");
        filter.addAction("DEVICE_MIC_REPEAT_CNT");
        return filter;
    }
    /**
     * Broadcasts carry no value, and each dial is reloaded from deviceState, so the sender must
     * update deviceState first. TREBLE refreshes micTreble and BASS refreshes micBass, the same
     * pairing onDialReleased uses.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_MIC_VOLUME":
                    binding.micVolume.setProgress(AppContent.getInstance().deviceState.micVolume);
                    break;
                case "DEVICE_MIC_ECHO":
                    binding.micEcho.setProgress(AppContent.getInstance().deviceState.micEcho);
                    break;
                case "DEVICE_MIC_TREBLE":
                    binding.micTreble.setProgress(AppContent.getInstance().deviceState.micTreble);
                    break;
                case "DEVICE_MIC_BASS":
                    binding.micBass.setProgress(AppContent.getInstance().deviceState.micBass);
                    break;
                case "DEVICE_MIC_REPEAT_CNT":
                    binding.micReverb.setProgress(AppContent.getInstance().deviceState.micRepeatCount);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // binding must exist before setupViews reads its dial views.
        binding = DataBindingUtil.inflate(
                inflater, R.layout.lb_eq_mic, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the register in setupViews. A broadcast that arrives after this point is not
        // delivered here.
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onDialReleased(SoundControlViewTemp dial, int soundProgress, float angle) {
        switch (dial.getId()) {
            case R.id.lp_master_vol:
                volumeCommands.setMicVolumeParam(AppContent.getInstance().deviceState.micVolume = soundProgress);
                break;
            case R.id.lp_mic_echo:
                volumeCommands.setMicEchoParam(AppContent.getInstance().deviceState.micEcho = soundProgress);
                break;
            case R.id.lp_mic_wire:
                volumeCommands.setMicBassParam(AppContent.getInstance().deviceState.micBass = soundProgress);
                break;
            case R.id.lp_mic_wireless:
                volumeCommands.setMicTrebleParam(AppContent.getInstance().deviceState.micTreble = soundProgress);
                break;
            case R.id.lp_mic_reverb:
                volumeCommands.setMicRepeatCountParam(AppContent.getInstance().deviceState.micRepeatCount = soundProgress);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialDragged(SoundControlViewTemp dial, int soundProgress, float angle) {

    }
    @Override
    protected void onVisible() {
        super.onVisible();
        if (binding != null) {
            binding.micVolume.setProgress(AppContent.getInstance().deviceState.micVolume);
            binding.micEcho.setProgress(AppContent.getInstance().deviceState.micEcho);
            binding.micReverb.setProgress(AppContent.getInstance().deviceState.micRepeatCount);
            binding.micBass.setProgress(AppContent.getInstance().deviceState.micBass);
            binding.micTreble.setProgress(AppContent.getInstance().deviceState.micTreble);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
