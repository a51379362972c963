package app.bluetooth;

import android.content.Context;

import app.bluetooth.command.CommandTarget;
import app.bluetooth.command.ContextCommands;
import app.bt.callback.DeviceListener;
import app.bt.link.DeviceLink;

/**
 * Holds the shared device session and binds command targets to it.
 */
public class ConnectionManager {

    /**
     * The volatile is needed so double-checked locking in getInstance never publishes a partly
     * built instance.
     */
    private volatile static ConnectionManager instance;
    private DeviceListener deviceListener;
    private DeviceLink session;
    private Context context;
    private int mode;

    /**
     * Protected rather than private, so subclasses and same-package code can still create extra
     * instances.
     */
    protected ConnectionManager() {}

    public static ConnectionManager getInstance() {
        // Double-checked lazy initialization
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }

        return instance;
    }

    /**
     * Builds a session lazily from the stored parameters; before init these are null, zero and
     * null.
     */
    public DeviceLink getSession() {
        if (session == null) {
            session = new DeviceLink(context, mode, deviceListener);
        }
        return session;
    }

    /**
     * Stores the parameters and creates a new session from them.
     */
    public void init(final Context context, final int mode, final DeviceListener deviceListener) {
        this.context = context;
        this.mode = mode;
        this.deviceListener = deviceListener;

        // Replaces any existing session; targets attached earlier keep sending to the old
        // session's packetSink.
        session = new DeviceLink(context, mode, deviceListener);
    }

    /**
     * Binds the target to the current session.
     * @return the target, the session itself for a {@link DeviceLink}, or null without a session
     */
    public <T extends CommandTarget> T attach(T tar) {
        if (session != null) {
            if (tar instanceof DeviceLink) {
                // Return the session itself
                return (T) session;
            } else {
                // From here on, every packet the target builds goes to the current session's
                // packetSink.
                tar.setListener(session.packetSink);

                if (tar instanceof ContextCommands) {
                    ((ContextCommands) tar).setContext(context);
                }
                return tar;
            }
        } else {
            // Callers get null until init or getSession has created a session.
            return null;
        }
    }
}
