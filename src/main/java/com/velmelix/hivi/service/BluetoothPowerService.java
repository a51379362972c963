/*
 * Service that implements the Bluetooth power callback and exposes the power control held by the
 * shared CwBluetoothPower instance; onBind returns null, so it cannot be bound.
 */
package com.velmelix.hivi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syretix.power.callback.BlueToothCallback;
import com.syretix.power.cwpower.CwBluetoothPower;
import com.syretix.power.cwpower.SyretixPowerControl;

public class BluetoothPowerService extends Service implements BlueToothCallback {




    public SyretixPowerControl getPowerControl() {
        return CwBluetoothPower.getInstance().getPowerControl();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
