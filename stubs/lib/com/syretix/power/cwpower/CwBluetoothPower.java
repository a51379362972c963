// Stand-in for the Syretix power SDK's com.syretix.power.cwpower.CwBluetoothPower (not served by any registry): the single entry point that hands out the speaker control.
package com.syretix.power.cwpower;

public class CwBluetoothPower {
    private static final CwBluetoothPower instance = new CwBluetoothPower();
    private final SyretixPowerControl powerControl = new SyretixPowerControl();

    public static CwBluetoothPower getInstance() {
        return instance;
    }

    public SyretixPowerControl getPowerControl() {
        return powerControl;
    }
}
