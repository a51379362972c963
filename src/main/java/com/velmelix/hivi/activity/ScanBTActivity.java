/*
 * Lets the user search for nearby Bluetooth LE devices, connect to one, and drop the current
 * connection. A search checks location settings and permissions, clears the shared device list in
 * AppContent, starts the LE scan that suits the OS release, and posts a 10-second stop message.
 * Each advertisement passes through addScannedDevice, which appends matching devices to the list
 * the RecyclerView adapter shows. Tapping a device stops the scan and asks ConnectionManager's
 * session to connect while a progress dialog waits. Results arrive as EventBus messages (between
 * onStart and onStop) and as a disconnection broadcast (between onCreate and onDestroy), and both
 * paths close the dialog.
 */
package com.velmelix.hivi.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelix.hivi.R;
import com.velmelix.hivi.adapter.BaseListAdapter;
import com.velmelix.hivi.adapter.BaseViewHolder;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.DividerItemDecoration;
import com.velmelix.hivi.util.SystemUtil;

import app.bluetooth.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanBTActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView scanList;
    private ImageView scanningImage;
    private Button searchButton;
    private ImageView homeMenuView;
    private ImageView eqMenuView;
    private ImageView lampMenuView;
    private ImageView btMenuView;
    private Animation scanAnimation=null;
    private TextView deviceNameText;
    private LinearLayoutManager layoutManager;
    private BaseListAdapter deviceAdapter;
    private ProgressDialog progressDialog;
    /**
     * Created while the activity is constructed, so it uses that thread's looper. Message 1 ends a
     * search: it is posted 10000 ms after startScan and removed when the user stops the scan or
     * picks a device. Message 2 ends a connect attempt: it is posted 10000 ms after a
     * HANDSHAKE_TIMEOUT event and removed when the connection event arrives or the activity is
     * destroyed.
     */
    private Handler timeoutHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    scanningImage.clearAnimation();
                    searchButton.setVisibility(View.VISIBLE);
                    scanningImage.setVisibility(View.GONE);
                    stopScan();
                    AppContent.getInstance().toastHelper.showTextWithGravity("Search finish", 100, Gravity.CENTER);
                    break;
                case 2:
                    // The connect attempt ran out of time, so the waiting dialog closes and the
                    // session is told to disconnect before the failure toast shows.
                    progressDialog.dismiss();
                    ConnectionManager.getInstance().getSession().disconnect();
                    AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.connfail_tips, 100, Gravity.CENTER);
                    break;
                default:
                    break;
            }
        }
    };

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Both stay null below Lollipop; startScan and stopScan check them and use leScanCallback
     * there instead.
     */
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;

    /**
     * Acts only on the disconnection action; the other two actions registered through
     * buildIntentFilter fall to default and are ignored.
     */
    private BroadcastReceiver disconnectReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "com.cyleto.rc.BLUETOOTHDISCONNECTION":
                    // As in connectMessage: a failure only while a connect attempt is in progress.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                        AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.connfail_tips, 100, Gravity.CENTER);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Decides whether one advertisement joins the shared device list, which is also the adapter's
     * data. A device is kept only when it has a non-empty name, is not already in the list (by
     * BluetoothDevice equality), and its raw scan record, turned into a String with the default
     * charset, contains RCHIVE. Repeated advertisements from a listed device are dropped by the
     * contains check. A kept device is appended, so the insert notice uses the new last index:
     * with two devices listed, the third lands at position 2.
     */
    private void addScannedDevice(BluetoothDevice device,byte[] scanRecord){
        String rcstr=new String(scanRecord);
        if (TextUtils.isEmpty(device.getName())){
            return;
        }else if(AppContent.getInstance().deviceState.getDevices().contains(device)){
            return;
        }else if(rcstr.contains("RCHIVE")){
            AppContent.getInstance().deviceState.getDevices().add(device);
            deviceAdapter.notifyItemInserted(AppContent.getInstance().deviceState.getDevices().size() - 1);
            return;
        }else{
            return;
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback =new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // The legacy callback can arrive off the main thread, while the list and adapter are
            // changed on it, so the work is posted to the UI thread.
            ScanBTActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() { addScannedDevice(device,scanRecord);
                }
            });
        }
    };

    private void disconnect(){
        ConnectionManager.getInstance().getSession().disconnect();
    }

    /**
     * Used before connecting to another device and when the user confirms dropping the current
     * one. It clears only the shown name; deviceState's stored name and connected flag are left
     * for the connection events to update.
     */
    private void resetConnection(){
        disconnect();
        deviceNameText.setText("");
    }

    private void initDeviceList(){
            layoutManager=new LinearLayoutManager(this);
            scanList.setLayoutManager(layoutManager);
            scanList.setHasFixedSize(true);
            scanList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.bt_list_divider_bg));
            // Built on AppContent's device list, which other methods change and then announce
            // through notify calls on this adapter.
            deviceAdapter=new BaseListAdapter(this,R.layout.search_item_list,AppContent.getInstance().deviceState.getDevices()) {
                @Override
                public void convertItem(BaseViewHolder helper, Object item, final int position) {
                    final BluetoothDevice device= (BluetoothDevice) item;
                    helper.setText(R.id.tv_device,device.getName());
                    helper.setOnClickListener(R.id.tv_device, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking a device ends the search the same way tapping the scanning
                            // image does: timeout message 1 is removed, the animation stops, the
                            // search button returns and the scan stops.
                            timeoutHandler.removeMessages(1);
                            scanningImage.clearAnimation();
                            searchButton.setVisibility(View.VISIBLE);
                            scanningImage.setVisibility(View.GONE);
                            stopScan();
                            // With a link up, the user must confirm first; Ensure drops the
                            // current link through resetConnection and then connects, while Cancle
                            // only closes the dialog and leaves the scan stopped.
                            if(AppContent.getInstance().deviceState.getConnectedFlag()){
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScanBTActivity.this);
                                builder.setMessage("If we need to disconnect the current connection");
                                builder.setPositiveButton("Ensure",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        resetConnection();
                                        ConnectionManager.getInstance().getSession().connect(device);
                                        // position is the one captured when this row was bound; it
                                        // is stored as the selected index before any connection
                                        // result arrives.
                                        AppContent.getInstance().deviceState.setSelectedIndex(position);
                                        progressDialog.setMessage(getString(R.string.scan_connecting));
                                        // The dialog stays up until connectMessage sees the
                                        // connection event, a disconnection arrives, message 2
                                        // fires, or the user taps its cancel button.
                                        progressDialog.show();
                                    }
                                });
                                builder.setNegativeButton("Cancle",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }else{
                                ConnectionManager.getInstance().getSession().connect(device);
                                AppContent.getInstance().deviceState.setSelectedIndex(position);
                                progressDialog.setMessage(getString(R.string.scan_connecting));
                                progressDialog.show();
                            }
                        }
                    });

                }
            };
            scanList.setAdapter(deviceAdapter);
    }

    private void initViews(){
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        // Lollipop and later use BluetoothLeScanner with scanCallback; older releases fall back to
        // the adapter's startLeScan and stopLeScan with leScanCallback.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            leScanner=bluetoothAdapter.getBluetoothLeScanner();
            scanCallback =new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batch results and scan failures go only to the base class; devices reach the
                    // list through onScanResult alone.
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // Passes the device and its raw advertisement bytes to the same filter the
                    // legacy path uses.
                    addScannedDevice(result.getDevice(),result.getScanRecord().getBytes());
                }
            };
        }
        deviceNameText=(TextView) findViewById(R.id.connectdevice);
        deviceNameText.setOnClickListener(this);
        scanList=(RecyclerView)findViewById(R.id.scan_list);
        scanningImage=(ImageView)findViewById(R.id.scanningbtn);
        searchButton=(Button) findViewById(R.id.searchbt_btn);
        homeMenuView=(ImageView)findViewById(R.id.home_menu);
        // The field/view pairing (btMenu with home_menu, eqMenu with eq_menu, homeMenu with
        // lamp_menu, lampMenu with bt_menu) is the same as in ShakeAcitivity; menuClickListener
        // goes by view id, so the pairing does not change what a tap opens.
        btMenu=homeMenuView;
        btMenu.setOnClickListener(menuClickListener);
        eqMenuView=(ImageView)findViewById(R.id.eq_menu);
        eqMenuView.setOnClickListener(menuClickListener);
        eqMenu=eqMenuView;
        lampMenuView=(ImageView)findViewById(R.id.lamp_menu);
        lampMenuView.setOnClickListener(menuClickListener);
        homeMenu=lampMenuView;
        btMenuView=(ImageView)findViewById(R.id.bt_menu);
        btMenuView.setOnClickListener(menuClickListener);
        lampMenu=btMenuView;
        searchButton.setOnClickListener(this);
        scanningImage.setOnClickListener(this);
        scanAnimation= AnimationUtils.loadAnimation(this,R.anim.searchinganim);
        // A linear interpolator gives the search animation an even rate from start to end.
        scanAnimation.setInterpolator(new LinearInterpolator());
        // Shows the name kept in deviceState from an earlier connection, so the label survives
        // leaving and reopening this screen.
        if(!AppContent.getInstance().deviceState.getDeviceName().equals("")){
            deviceNameText.setText( AppContent.getInstance().deviceState.getDeviceName());
        }
    }

    private static IntentFilter buildIntentFilter(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.cyleto.rc.SPPTHEMATCHERDEVICE");
        intentFilter.addAction("com.cyleto.rc.SCANPERIPHERYDEVICE");
        intentFilter.addAction("com.cyleto.rc.BLUETOOTHDISCONNECTION");
        return intentFilter;
    }

    private void startScan(){
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(leScanner!=null&&scanCallback!=null){
                // Balanced mode trades scan latency against power use. The empty filter list lets
                // every advertisement through, so the RCHIVE check in addScannedDevice is the only
                // filter.
                ScanSettings settings=new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .build();
                List<ScanFilter> filters=new ArrayList<>();
                leScanner.startScan(filters,settings, scanCallback);
            }
        }else{
            // The legacy scan has no filter either; its results come through leScanCallback.
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Follows the same branches as startScan, so the callback object that started a scan is the
     * one passed to stop it.
     */
    private void stopScan(){
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(leScanner!=null&&scanCallback!=null){
                leScanner.stopScan(scanCallback);
            }
        }else{
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Called on the main thread only while the activity is registered, from onStart to onStop;
     * events posted while it is stopped are not seen here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectMessage(com.velmelix.hivi.bean.ExtraData extraData){
        switch (extraData.getKey()){
            case "com.cyleto.rc.BLUETOOTHCONNECTION":
                // A connection cancels the pending connect timeout first, so message 2 cannot
                // later disconnect the new link.
                timeoutHandler.removeMessages(2);
                progressDialog.dismiss();
                BluetoothDevice bleDevice=(BluetoothDevice)extraData.getValue();
                String deviceName =bleDevice.getName();
                // The name, the address and the BLEAddress preference are saved only when the
                // device reports a non-empty name; with a null or empty name, only the connected
                // state below is updated.
                if(deviceName!=null&&!deviceName.equals("")){
                    AppContent.getInstance().deviceState.setDeviceName(deviceName);
                    deviceNameText.setText(deviceName);
                    AppContent.getInstance().deviceState.setDeviceAddress(bleDevice.getAddress());
                    AppContent.getInstance().putPref("BLEAddress",bleDevice.getAddress());
                }
                stopScan();
                AppContent.getInstance().toastHelper.showTextWithGravity("Connected Device", 100, Gravity.CENTER);
                AppContent.getInstance().deviceState.setConnectedFlag(true);
                // The list of found devices is emptied once connected and the adapter is redrawn,
                // so the next search starts from an empty list.
                AppContent.getInstance().deviceState.getDevices().clear();
                deviceAdapter.notifyDataSetChanged();
                // Queues a two-byte payload under byteHelper's DEV_MUTE key after each connection.
                AppContent.getInstance().byteHelper.appendBytes("DEV_MUTE",new byte[]{0x04,0x04});
                break;
            // Uses the same dialog check as disconnectReceiver. If both deliver a disconnection,
            // the first one closes the dialog and the second finds it hidden, so the failure toast
            // shows once. Unlike the receiver, this path also clears the shown device name.
            case "com.cyleto.rc.BLUETOOTHDISCONNECTION":
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                    AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.connfail_tips, 100, Gravity.CENTER);
                }
                deviceNameText.setText("");
                break;
            case "HANDSHAKE_TIMEOUT":
                // Starts the 10000 ms connect timeout; a connection event before then removes it,
                // and otherwise handler case 2 abandons the attempt.
                timeoutHandler.sendEmptyMessageDelayed(2,10000);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.searchbt_btn:
                // On Marshmallow and later, when location services are off the user is sent to
                // location settings instead of scanning, and must tap search again on return.
                if (!SystemUtil.isLocationEnabled(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AppContent.getInstance().toastHelper.showResourceText(R.string.need_location, Toast.LENGTH_SHORT);
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else {
                    // requestEachCombined emits one combined result for both location permissions;
                    // granted is true only when both are granted, and a denial leaves the search
                    // button showing.
                    new com.tbruyelle.rxpermissions2.RxPermissions(this)
                            .requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                            .doOnNext(new io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>() {
                                @Override
                                public void accept(com.tbruyelle.rxpermissions2.Permission permission) {
                                    if (permission.granted) {
                                        // Runs only when the permission is granted. Any running scan
                                        // is stopped and the list cleared before a fresh scan starts,
                                        // and the 10 s timeout (message 1) is posted after it.
                                        searchButton.setVisibility(View.GONE);
                                        scanningImage.setVisibility(View.VISIBLE);
                                        scanningImage.startAnimation(scanAnimation);
                                        stopScan();
                                        AppContent.getInstance().deviceState.getDevices().clear();
                                        deviceAdapter.notifyDataSetChanged();
                                        startScan();
                                        timeoutHandler.sendEmptyMessageDelayed(1, 10000);
                                    }
                                }
                            }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                        // An error from the permission request shows nothing and starts no scan.
                        @Override
                        public void accept(Throwable throwable) {

                        }
                    }).subscribe();
                }
                break;
            case R.id.scanningbtn:
                // The stopped scan's timeout goes with it, so it cannot end a later scan early.
                timeoutHandler.removeMessages(1);
                scanningImage.clearAnimation();
                searchButton.setVisibility(View.VISIBLE);
                scanningImage.setVisibility(View.GONE);
                stopScan();
                break;
            case R.id.connectdevice:
                // Tapping the device name does nothing unless connected; confirming only
                // disconnects and starts no new connection.
                if(AppContent.getInstance().deviceState.getConnectedFlag()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("If we need to disconnect the current connection");
                    builder.setPositiveButton("Ensure",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetConnection();
                            }
                    });
                    builder.setNegativeButton("Cancle",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        backToMain =true;
        ActivityStack.getInstance().addActivity(this);
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
        // Registered here and unregistered in onDestroy; keep the pair in matching callbacks. Only
        // senders holding the app's signature permission reach it.
        registerReceiver(disconnectReceiver,ScanBTActivity.buildIntentFilter(), "com.velmelix.hivi.permission.DEVICE_EVENTS", null);
        initViews();
        initDeviceList();
        // Created after the receiver is registered, but it is read only from click, event and
        // receiver callbacks, which run on the main thread after onCreate returns.
        progressDialog=new ProgressDialog(this);
        // Because it is not cancelable, back presses and outside taps leave it open; its negative
        // button is the user's only way out, and that button also asks the session to disconnect.
        progressDialog.setCancelable(false);
        progressDialog.setButton(Dialog.BUTTON_NEGATIVE, this.getString(R.string.scan_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                ConnectionManager.getInstance().getSession().disconnect();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any scan still running so its callback no longer feeds this screen after it is
        // destroyed.
        stopScan();
        // A pending connection timeout would otherwise end a session this screen no longer hears.
        timeoutHandler.removeMessages(2);
        unregisterReceiver(disconnectReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; EventBus refuses a second registration of the same
        // object, so the two calls must move together.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
