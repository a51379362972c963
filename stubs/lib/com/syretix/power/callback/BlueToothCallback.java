// Stand-in for the Syretix power SDK's com.syretix.power.callback.BlueToothCallback (not served by any registry): the type the app's power service implements; the app handles none of its events.
package com.syretix.power.callback;

public interface BlueToothCallback {
}
