/*
 * Registration point through which DataListeners subscribe to a data source.
 */
package app.ota;

public interface ListenerRegistry {
	public void addListener(DataListener l);
}
