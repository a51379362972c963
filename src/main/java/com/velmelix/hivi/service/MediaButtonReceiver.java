/*
 * Sends headset media-button presses to MusicServic when the device is in mode 0, acting on
 * key-down events only: next, previous, and play, pause or play/pause, which all toggle. In other
 * modes presses are only logged.
 */
package com.velmelix.hivi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.velmelix.hivi.base.AppContent;

public class MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		int keyAction = event.getAction();
		if (Intent.ACTION_MEDIA_BUTTON.equals(action)
				&& (keyAction == KeyEvent.ACTION_DOWN)) {
			int keyCode = event.getKeyCode();
			Log.e("TAG", "线控指令  " + keyCode);
			if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode && AppContent.getInstance().deviceState.mode == 0 ) {
			MusicServic.getInstance().playNext(true);
			}
			if (((KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) || (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode) || (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode)) && AppContent.getInstance().deviceState.mode == 0 ) {
			MusicServic.getInstance().togglePlayPause();
			}
			if ((KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode)  && AppContent.getInstance().deviceState.mode == 0 ) {
			MusicServic.getInstance().playPrevious();
			}
		}
		// abortBroadcast runs for every intent, including key-up events, so lower-priority
		// receivers of an ordered broadcast do not get it.
		abortBroadcast();
	}


}
