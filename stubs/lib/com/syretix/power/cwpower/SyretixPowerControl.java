// Stand-in for the Syretix power SDK's com.syretix.power.cwpower.SyretixPowerControl (not served by any registry): hands EQ and volume on to the speaker through the app's own command classes.
package com.syretix.power.cwpower;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.EqCommands;
import app.bluetooth.command.VolumeCommands;

public class SyretixPowerControl {

    /** Sends the eight custom band levels, band 1 first. */
    public void CustomEqType(int band1, int band2, int band3, int band4, int band5, int band6, int band7, int band8) {
        ConnectionManager.getInstance().attach(new EqCommands())
                .setEqBands(new int[]{band1, band2, band3, band4, band5, band6, band7, band8});
    }

    /** Selects one of the speaker's EQ modes. */
    public void setEqType(int mode) {
        ConnectionManager.getInstance().attach(new EqCommands()).setEqModeParam(mode);
    }

    public void soundVolume(int volume) {
        ConnectionManager.getInstance().attach(new VolumeCommands()).setVolumeParam(volume);
    }
}
