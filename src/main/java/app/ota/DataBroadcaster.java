/*
 * Keeps a list of DataListeners and a current data map; each setData call stores the map and calls
 * onData on every listener, in registration order, on the caller's thread.
 */
package app.ota;

import java.util.ArrayList;
import java.util.Map;

public class DataBroadcaster implements ListenerRegistry{

	private ArrayList listeners = new ArrayList();
	private Map data;

	@Override
	public void addListener(DataListener l) {
		listeners.add(l);
	}

	public void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			DataListener l = (DataListener) listeners.get(i);
			l.onData(data);
		}
	}

	private void dispatch() {
		notifyListeners();
	}

	public void setData(Map data) {
		this.data = data;
		dispatch();
	}
}
