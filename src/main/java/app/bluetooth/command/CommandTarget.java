package app.bluetooth.command;

import app.bt.callback.PacketListener;

/**
 * Base target for any commands
 */
public interface CommandTarget {
    /**
     * Set the listener that receives the built packets
     * @param listener packet listener
     */
    void setListener(PacketListener listener);
}
