package com.velmelix.hivi.service;

import android.app.Service;

import com.syretix.power.callback.BlueToothCallback;
import com.syretix.power.cwpower.SyretixPowerControl;

public class BluetoothPowerService extends Service implements BlueToothCallback {




    /**
     * This always throws NullPointerException.
     */
    public SyretixPowerControl getPowerControl() {
        throw null;
    }


}
