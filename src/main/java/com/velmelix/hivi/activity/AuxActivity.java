/*
 * Runs a playback screen. On create it wires the play and menu buttons and attaches a ModeCommands
 * player to the shared ConnectionManager. It then either resets the device's work mode or asks for
 * mode info, depending on the connection flag and the stored mode. A local broadcast receiver,
 * registered in initViews and removed in onDestroy, takes play-status messages and swaps the play
 * button's image. initViews must run before any click or broadcast, because both use the player
 * and buttons it sets.
 */
package com.velmelix.hivi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.ModeCommands;
import app.bluetooth.model.DeviceMessage;
import android.support.v4.content.LocalBroadcastManager;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.util.ActivityStack;

public class AuxActivity extends BaseActivity implements View.OnClickListener {
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView frontButton;

    private ModeCommands player;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aux_activity);
        initViews();

        // backToMain and these ActivityStack calls are repeated in the other activities shown
        // here. clearClasses before addClass leaves this class as the only one recorded.
        backToMain = true;
        ActivityStack.getInstance().addActivity(this);
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
    }

    private void initViews() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // This registration is paired with the unregisterReceiver call in onDestroy on the same
        // receiver instance.
        localBroadcastManager.registerReceiver(statusReceiver, createFilter());

        // The player returned by attach is the one every later command from this screen goes
        // through.
        player = ConnectionManager.getInstance().attach(new ModeCommands());
        playButton = (ImageView) findViewById(R.id.aux_play_btn);
        playButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.aux_next_btn);
        nextButton.setOnClickListener(this);
        frontButton = (ImageView) findViewById(R.id.aux_front_btn);
        frontButton.setOnClickListener(this);
        // Menu buttons
        btMenu = (ImageView) findViewById(R.id.home_menu);
        btMenu.setOnClickListener(menuClickListener);
        eqMenu = (ImageView) findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);
        homeMenu = (ImageView) findViewById(R.id.lamp_menu);
        homeMenu.setOnClickListener(menuClickListener);
        lampMenu = (ImageView) findViewById(R.id.bt_menu);
        lampMenu.setOnClickListener(menuClickListener);
        // Switch the device mode, or refresh it when it is already the expected one
        if (AppContent.getInstance().deviceState.getConnectedFlag()) {
            // Example: connected with mode 2 sends resetWorkMode. Connected with mode 4, or
            // disconnected with mode 4, asks for mode info. Disconnected with any other mode sends
            // nothing.
            if (AppContent.getInstance().deviceState.mode != 4) {
                player.resetWorkMode();
            } else {
                ConnectionManager.getInstance().getSession().requestModeInfo();
            }
        } else if (AppContent.getInstance().deviceState.mode == 4) {
            ConnectionManager.getInstance().getSession().requestModeInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(statusReceiver);
    }

    @Override
    public void onClick(View v) {
        // Only the play button has a case here; it calls resetKey1 on the attached player.
        switch (v.getId()) {
            case R.id.aux_play_btn:
                player.resetKey1();
                break;
        }
    }

    private IntentFilter createFilter() {
        // The filter lists two actions, but the receiver below acts on DEVICE_PLAY_STATUS only.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_PLAY_STATUS");
        filter.addAction("DEVICE_VOLUME");
        return filter;
    }

    private void updatePlayIcon(int status) {
        // Status 0 shows the play image and status 1 the pause image. Any other value leaves the
        // current image in place.
        switch (status) {
            case 0:
                playButton.setImageResource(R.drawable.music_btn_play_sl);
                break;
            case 1:
                playButton.setImageResource(R.drawable.music_btn_pause_sl);
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceMessage message;
            String action = intent.getAction();
            // A string switch throws NullPointerException if the intent carries no action.
            switch (action) {
                case "DEVICE_PLAY_STATUS":
                    // The extra is read under the same key as the action, cast to DeviceMessage,
                    // and its value is cast to int[].
                    message = (DeviceMessage) intent.getSerializableExtra("DEVICE_PLAY_STATUS");
                    int[] values = (int[]) message.getValue();
                    // values[0] is compared with 4, the same number initViews compares the device
                    // mode with, and only then is values[1] used. Example: {4, 1} shows the pause
                    // image, while {2, 1} is ignored. An array whose first entry is 4 must have a
                    // second entry.
                    switch (values[0]) {
                        case 4:
                            updatePlayIcon(values[1]);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };
}
