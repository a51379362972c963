/*
 * Callback that receives each data map a ListenerRegistry source publishes.
 */
package app.ota;

import java.util.Map;

public interface DataListener {
	public void onData(Map data);
}
