/*
 * Serves as the app's home screen, where each source button opens a different screen. A tap can
 * first pause phone playback and set flags on the shared AppContent deviceState before
 * openActivity starts the target screen. The activity is registered on EventBus, so an
 * INTENT_ACTION event can close every tracked screen and jump to the class it carries. Each
 * onStart requires a Bluetooth adapter and asks the user to turn it on when it is off. A privacy
 * dialog appears at launch until the user accepts it.
 */
package com.velmelix.hivi.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.dialog.PrivacyDialog;
import com.velmelix.hivi.service.MusicServic;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.SystemUtil;
import app.bluetooth.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView searchButton;
    private ImageView musicButton;
    private ImageView radioButton;
    private ImageView auxButton;
    private ImageView usbButton;
    private ImageView sdcardButton;

    private BluetoothAdapter bluetoothAdapter;
    PrivacyDialog privacyDialog;

    /**
     * Besides wiring the buttons, this sets up the privacy dialog. The dialog is shown only when
     * the CHANNEL meta-data equals "Tencent" and PRIVACY_KEY is not yet stored as true, so
     * accepting it once suppresses it on later launches.
     */
    @SuppressLint("WrongViewCast")
    private void bindViews() {
        searchButton = findViewById(R.id.searchbt_btn);
        searchButton.setOnClickListener(this);

        musicButton = findViewById(R.id.music_btn);
        musicButton.setOnClickListener(this);
        radioButton = findViewById(R.id.radio_btn);
        radioButton.setOnClickListener(this);
        usbButton = findViewById(R.id.usb_btn);
        usbButton.setOnClickListener(this);
        sdcardButton = findViewById(R.id.sdcard_btn);
        sdcardButton.setOnClickListener(this);
        btMenu = findViewById(R.id.home_menu);
        btMenu.setOnClickListener(menuClickListener);
        btMenu.setImageResource(R.mipmap.home_ch);
        eqMenu = findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);
        homeMenu = findViewById(R.id.lamp_menu);
        homeMenu.setOnClickListener(menuClickListener);
        lampMenu = findViewById(R.id.bt_menu);
        lampMenu.setOnClickListener(menuClickListener);
        auxButton = findViewById(R.id.aux_btn);
        auxButton.setOnClickListener(this);

        privacyDialog = new PrivacyDialog();
        privacyDialog.setListener(new PrivacyDialog.OnPrivacyChoiceListener() {
            @Override
            public void onChoice(int action) {
                // 0: accepted, 1: declined, 2: user agreement page, 3: privacy policy page
                switch (action) {
                    case 1:
                        // Declining the dialog closes the home screen, so the app cannot be used
                        // until the user accepts.
                        MainActivity.this.finish();
                        break;
                    case 0:
                        // Only this branch writes PRIVACY_KEY, so the agreement and policy pages
                        // can be opened any number of times without counting as acceptance.
                        AppContent.getInstance().putPref("PRIVACY_KEY", true);
                        break;
                    case 2:
                        // The page title and a local asset URL are passed as the "title" and "url"
                        // extras of the WebActivity intent.
                        Intent agreementIntent = new Intent(MainActivity.this, WebActivity.class);
                        agreementIntent.putExtra("title", "\u7528\u6237\u534f\u8bae");
                        agreementIntent.putExtra("url", "file:///android_asset/smart_light_pro_agreement.html");
                        MainActivity.this.startActivity(agreementIntent);
                        break;
                    case 3:
                        Intent privacyIntent = new Intent(MainActivity.this, WebActivity.class);
                        privacyIntent.putExtra("title", "\u9690\u79c1\u653f\u7b56");
                        privacyIntent.putExtra("url", "file:///android_asset/smart_light_pro_privacy.html");
                        MainActivity.this.startActivity(privacyIntent);
                        break;
                }
            }
        });
        // TextUtils.equals returns false when either side is null, so a missing CHANNEL meta-data
        // entry means the dialog is never shown.
        if (TextUtils.equals(SystemUtil.getMetaData(this, "CHANNEL"), "Tencent")&&!AppContent.getInstance().getBooleanPref("PRIVACY_KEY", false)) {
            privacyDialog.show(getSupportFragmentManager(),"");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before bindViews, because bindViews looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        backToHome = true;
        EventBus.getDefault().register(this);
        bindViews();
        // getDefaultAdapter returns null on hardware without Bluetooth, and onStart relies on that
        // null to close the screen.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregister pairs with the register in onCreate; without it EventBus would keep
        // delivering INTENT_ACTION events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        ActivityStack.getInstance().clearActivities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the home screen becomes visible, the ActivityStack class list is reset so that
        // it names only this class.
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
    }

    /**
     * requestEachCombined emits a single Permission for both storage permissions, and granted is
     * true only when both are granted. On denial nothing happens. Before the player opens, the
     * service gets the application context, but only while its playlist is still empty, and
     * auto-connect is turned on.
     */
    private void openMusicPlayer() {
        new RxPermissions(this)
                .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            if (MusicServic.getInstance().getPlaylist().isEmpty()) {
                                MusicServic.getInstance().setContext(getApplicationContext());
                            }
                            Intent intent = new Intent(MainActivity.this, NativeMusicActivity.class);
                            AppContent.getInstance().deviceState.setAutoConnect(true);
                            openActivity(intent);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }).subscribe();
    }

    @Override
    public void onClick(View v) {
        // The intent stays null on the music branch because openMusicPlayer opens its screen
        // itself. The check at the end then skips a second navigation.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.searchbt_btn:
                intent = new Intent(this, ScanBTActivity.class);
                break;
            case R.id.music_btn:
                RxPermissions rxPermissions = new RxPermissions(this);
                // When read access is missing, an explanation dialog comes first. Its OK button
                // calls openMusicPlayer, which asks the system for the permission.
                if (!rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("To play music, you need to open the storage permission");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openMusicPlayer();
                        }
                    });
                    builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    // Returning here keeps the player from opening until the user answers the
                    // explanation dialog.
                    return;
                } else {
                    openMusicPlayer();
                }
                break;
            case R.id.radio_btn:
                // Playback is toggled only while it is playing, so this step can pause phone music
                // but never start it before switching to the device source.
                if (MusicServic.getInstance().isPlaying()) {
                    MusicServic.getInstance().togglePlayPause();
                }
                intent = new Intent(this, RadioActivity.class);
                AppContent.getInstance().deviceState.setAutoConnect(true);
                break;
            case R.id.aux_btn:
                if (MusicServic.getInstance().isPlaying()) {
                    MusicServic.getInstance().togglePlayPause();
                }
                intent = new Intent(this, AuxActivity.class);
                AppContent.getInstance().deviceState.setAutoConnect(true);
                break;
            case R.id.usb_btn:
                if (!AppContent.getInstance().deviceState.getUsbDiskPresent()) {
                    // When no USB disk is marked present, the device is asked to resend its status
                    // and the screen stays closed. A later tap can succeed once the status updates
                    // the flag.
                    ConnectionManager.getInstance().getSession().requestDeviceStatus();
                    AppContent.getInstance().toastHelper.showTextWithGravity("USB not inserted", 100, Gravity.CENTER);
                    return;
                }
                if (MusicServic.getInstance().isPlaying()) {
                    MusicServic.getInstance().togglePlayPause();
                }
                // These flags record that a USB/SD screen is open and that phone music is no
                // longer started. The INTENT_ACTION handler sets the same pair.
                AppContent.getInstance().deviceState.setUsbSdScreenOpen(true);
                AppContent.getInstance().deviceState.setPhoneMusicStarted(false);
                intent = new Intent(this, USBPlayActivity.class);
                AppContent.getInstance().deviceState.setAutoConnect(true);
                break;
            case R.id.sdcard_btn:
                if (!AppContent.getInstance().deviceState.getSdCardPresent()) {
                    ConnectionManager.getInstance().getSession().requestDeviceStatus();
                    AppContent.getInstance().toastHelper.showTextWithGravity("SD card not inserted", 100, Gravity.CENTER);
                    return;
                }
                if (MusicServic.getInstance() != null) {
                    // The SD branch calls saveAndStop regardless of play state, unlike the USB
                    // branch, which only toggles playback that is running.
                    MusicServic.getInstance().saveAndStop();
                }
                AppContent.getInstance().deviceState.setUsbSdScreenOpen(true);
                AppContent.getInstance().deviceState.setPhoneMusicStarted(false);
                intent = new Intent(this, SDCardplayActivity.class);
                AppContent.getInstance().deviceState.setAutoConnect(true);
                break;
        }
        if (intent != null) {
            openActivity(intent);
        }
    }

    /**
     * EventBus delivers events of the same type to higher priorities first. With priority 3, this
     * handler sees each ExtraData event before NativeMusicActivity's default-priority subscriber.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(com.velmelix.hivi.bean.ExtraData data) {
        switch (data.getKey()) {
            case "INTENT_ACTION":
                if (MusicServic.getInstance().isPlaying()) {
                    MusicServic.getInstance().togglePlayPause();
                }
                // For INTENT_ACTION, the class value must be non-null, since equals is called on
                // it. Every screen tracked by ActivityStack is finished and the list is cleared
                // before the target is started.
                Class<?> cls = data.getClassValue();
                if (cls.equals(USBPlayActivity.class) || cls.equals(SDCardplayActivity.class)) {
                    AppContent.getInstance().deviceState.setUsbSdScreenOpen(true);
                    AppContent.getInstance().deviceState.setPhoneMusicStarted(false);
                }
                ActivityStack.getInstance().finishAll();
                ActivityStack.getInstance().clearActivities();
                Intent intent = new Intent(this, cls);
                openActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On a device without Bluetooth the home screen closes at once, so nothing below ever runs
        // with a null adapter.
        if (bluetoothAdapter == null) {
            finish();
            return;
        }
        // This check runs on every start, so coming back to the screen with Bluetooth off brings
        // up the system enable request again, with request code 2.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
        }
    }

}
