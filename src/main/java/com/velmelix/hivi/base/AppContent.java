/*
 * Application subclass that owns the process-wide helpers of the app. onCreate records the first
 * instance for the static getInstance(), starts binding the music and Bluetooth services, and
 * builds the byte helper, toast helper and DeviceState that other classes read through that
 * instance. The two ServiceConnection callbacks run later. The Bluetooth one stores the bound
 * service in a public field, tells the ConnectionManager session it is ready and calls clear() on
 * byteHelper. The music one passes its service to MusicServic's static setter. The preference
 * helpers all read and write the package's default SharedPreferences.
 */
package com.velmelix.hivi.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.velmelix.hivi.service.BluetoothPowerService;
import com.velmelix.hivi.service.BluetoothServiceCyleto;
import com.velmelix.hivi.service.MusicServic;
import com.velmelix.hivi.settings.DeviceState;
import com.velmelix.hivi.util.ByteHelper;
import com.velmelix.hivi.util.ToastUtil;
import app.bluetooth.ConnectionManager;

public class AppContent extends Application {
    /**
     * Assigned in onCreate, so getInstance() returns null before the platform has created the
     * application.
     */
    private static AppContent instance;
    public BluetoothPowerService serviceController;
    public BluetoothServiceCyleto bluetoothService;
    public DeviceState deviceState;
    public ToastUtil toastHelper;
    public ByteHelper byteHelper;
    public ServiceConnection bluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the binder to be BluetoothServiceCyleto.LocalBinder; a binder
            // from any other service fails here.
            bluetoothService = ((BluetoothServiceCyleto.LocalBinder) iBinder).getService();
            if (bluetoothService != null) {
                // Reached only when getService() returned non-null, so the session is told of
                // readiness only while bluetoothService holds a usable service.
                ConnectionManager.getInstance().getSession().onServiceReady();
                // byteHelper is assigned in onCreate after bindService, but this callback runs
                // on the main thread only after onCreate returns, so the field is already set.
                byteHelper.clear();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The platform calls this when the bound service's process is lost, not on a normal
            // unbind; clearing the field lets later null checks see the loss.
            bluetoothService = null;
        }
    };
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Publishes the bound music service through a static setter so code outside this class
            // can reach it; the disconnect callback below resets it to null.
            MusicServic.setInstance(((MusicServic.LocalBinder) iBinder).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            MusicServic.setInstance(null);
        }
    };

    public static AppContent getInstance() {
        return instance;
    }

    /**
     * A key stored with another type makes SharedPreferences throw ClassCastException rather than
     * return defaultValue.
     */
    public Boolean getBooleanPref(String key, boolean defaultValue) {
        return getDefaultPrefs() != null ? getDefaultPrefs().getBoolean(key, defaultValue) : false;
    }

    public int getIntPref(String key, int defaultValue) {
        return getDefaultPrefs() != null ? getDefaultPrefs().getInt(key, defaultValue) : 0;
    }

    public SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * A missing key reads as the empty string.
     */
    public String getStringPref(String key) {
        return this.getStringPrefWithDefault(key, "");
    }

    public String getStringPrefWithDefault(String key, String defaultValue) {
        return getDefaultPrefs() != null ? getDefaultPrefs().getString(key, defaultValue) : "";
    }

    /**
     * Picks the typed put by runtime class: String, Long, Boolean and Float have their own
     * branches, and anything else is cast to Integer, so value must be one of these five and
     * non-null. For example, putPref("k", 5L) stores a long, and reading it back with getIntPref
     * then throws.
     */
    public void putPref(String key, Object value) {
        if (getDefaultPrefs() != null) {
            SharedPreferences.Editor editor = getDefaultPrefs().edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putInt(key, (Integer) value);
            }

            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a getter called right after sees the new value.
            editor.apply();
        }

    }

    public void onCreate() {
        super.onCreate();
        // Keeps the first instance; the platform calls Application.onCreate once per process.
        if (instance == null) {
            instance = this;
        }

        // BIND_AUTO_CREATE: the service is created by this bind if it is not already running.
        this.bindService(new Intent(this, MusicServic.class), this.musicConnection, Context.BIND_AUTO_CREATE);
        // Both binds return before their callbacks run on the main thread, so bluetoothService and
        // the music instance are still null when onCreate finishes.
        this.bindService(new Intent(this, BluetoothServiceCyleto.class), this.bluetoothConnection, Context.BIND_AUTO_CREATE);
        this.byteHelper = ByteHelper.getInstance();
        this.toastHelper = new ToastUtil(this.getApplicationContext());
        this.deviceState = new DeviceState();
    }
}
