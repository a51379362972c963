/*
 * Abstract PacketListener base that declares no members of its own.
 */
package app.bluetooth;

import app.bt.callback.PacketListener;

public abstract class BaseCallback implements PacketListener {
}
