/*
 * ConnectionManager.attach calls setContext on this type right after setListener, passing its
 * stored context.
 */
package app.bluetooth.command;

import android.content.Context;

import app.bt.callback.PacketListener;

public class ContextCommands implements CommandTarget {

    @Override
    public void setListener(PacketListener listener) {

    }

    public void setContext(Context ctx) {
    }
}
