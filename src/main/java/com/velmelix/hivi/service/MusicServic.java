/*
 * Plays local music from the device media store through one MediaPlayer, walking a playlist that
 * setContext loads; setContext has to run before playback because it also supplies the context
 * used to open each song. Next, previous and play/pause move currentIndex, hand the chosen song to
 * playIndex and playSong, and announce the change through broadcasts and EventBus events. A call
 * listener and an A2DP receiver registered in onCreate pause playback from outside, as does losing
 * audio focus, and a pause caused by a call is undone when the call ends. Other components reach
 * the service through LocalBinder or the static instance that setInstance stores.
 */
package com.velmelix.hivi.service;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.model.Mp3Info;
import com.velmelix.hivi.util.AudioQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class MusicServic extends Service {

	private Context context;
	/**
	 * Set only through setInstance; getInstance returns null until then.
	 */
	private static MusicServic instance;
	private final IBinder localBinder = new LocalBinder();
	/**
	 * Index into playlist of the current song; -1 means none chosen yet, which makes
	 * togglePlayPause start from the first song.
	 */
	private int currentIndex = -1;
	/**
	 * Position in milliseconds reported while paused; updated on pause and on seek.
	 */
	private int savedPosition = 0;
	private List<Mp3Info> playlist = new ArrayList<>();
	private MediaPlayer mediaPlayer = null;
	/**
	 * Index held before the latest next or previous step.
	 */
	private int lastIndex = -1;
	/**
	 * True when a call paused playback, so that only this pause is resumed when the call ends.
	 */
	private boolean pausedByCall = false;
	private AudioFocusListener audioFocusListener;
	private AudioManager audioManager;
	/**
	 * Keeps each start from requesting focus again; cleared when focus is lost for good.
	 */
	private boolean audioFocusRequested = false;
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					AudioManager audio = (AudioManager) MusicServic.this
							.getSystemService(Context.AUDIO_SERVICE); // 获取
					int currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING); // 当前音量
					// a silent ringer leaves playback alone
					if (currentVolume <= 0) {
						return;
					}
					// OR-ing with the old value keeps the flag true from ringing into off-hook,
					// when the player is already paused and isPlaying is false, so the idle state
					// still resumes.
					pausedByCall = mediaPlayer.isPlaying() || pausedByCall;
					if (mediaPlayer.isPlaying()) {
						togglePlayPause();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					pausedByCall = mediaPlayer.isPlaying() || pausedByCall;
					if (mediaPlayer.isPlaying()) {
						togglePlayPause();
					}
					break;
				// Resumes through togglePlayPause, which continues from the paused position, and
				// only when a call caused the pause.
				case TelephonyManager.CALL_STATE_IDLE:
					if (pausedByCall) {
						togglePlayPause();
						pausedByCall = false;
					}
					break;
				default:
					break;
			}
		}
	};
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
				// 处理连接状态变化
				switch (state) {
					// Losing the A2DP link pauses playback if it is running; other states are
					// ignored.
					case BluetoothAdapter.STATE_DISCONNECTED:

						if (isPlaying()) {
							togglePlayPause();
						}
						break;
				}
			} else if ("com.cyleto.rc.BLUETOOTHDISCONNECTION".equals(action)) {

			}
		}
	};

	/**
	 * Requests lasting music-stream focus and marks it requested whether or not it was granted;
	 * the result is only logged.
	 */
	private void startAudioListener() {


		int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		audioFocusRequested = true;

		Log.e("TAG", "lk startAudioListener: "+result );


	}
	private void requestAudioFocusIfNeeded() {
		if(!audioFocusRequested){
			startAudioListener();
		}
	}

	public static MusicServic getInstance() {
		return instance;
	}

	/**
	 * Appends the song id to the external audio media URI, so id 42 adds /42 to it.
	 */
	public static Uri getSongUri(long songId) {
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
	}

	/**
	 * Tells other components whether playback is running, through the isplay extra.
	 */
	private void sendPlayStateBroadcast(boolean isPlaying) {
		Intent playStateIntent = new Intent("com.cyleto.rc.NATIVEPLAY_STATE");
		playStateIntent.putExtra("isplay", isPlaying);
		sendBroadcast(playStateIntent);
	}

	public static void setInstance(MusicServic instance) {
		MusicServic.instance = instance;

	}

	/**
	 * Saves the position only when playing; the current index is stored in preferences under
	 * lastPlayitem every time, including -1 when no song was chosen.
	 */
	public void saveAndStop() {
		if (mediaPlayer.isPlaying()) {
			// pause(), not stop(): a stopped player would have to be prepared again before start()
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();

			sendPlayStateBroadcast(false);
		}
		AppContent.getInstance().putPref("lastPlayitem", getCurrentIndex());

	}

	/**
	 * Steps back with wrap-around: with five songs, index 0 becomes -1 and then 4. The play-state
	 * broadcast and event are sent even when playIndex skipped an empty playlist.
	 */
	public void playPrevious() {

		lastIndex = currentIndex;
		currentIndex--;
		if (currentIndex < 0) {
			currentIndex = playlist.size() - 1;
		}
		playIndex(currentIndex);

		sendBroadcast(new Intent("com.cyleto.rc.alubmsongname"));

		sendPlayStateBroadcast(true);
		EventBus.getDefault().post(new ExtraData("LOCAL_MUSIC_FRONT"));
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Does nothing before a song is chosen; the song-name event is posted only when the index lies
	 * inside the playlist.
	 */
	public void notifyCurrentSong() {
		if (currentIndex == -1) {
			return;
		}
		sendBroadcast(new Intent("com.cyleto.rc.alubmsongname"));
		if (playlist.size() > 0 && playlist.size() > currentIndex) {
			String name = playlist.get(currentIndex).getName();
			EventBus.getDefault().post(new ExtraData("UP_SONGE_FOR_PLAY", name));
		}
	}

	/**
	 * Tells the local-music screen that play state changed from outside it (the speaker's play key).
	 */
	public void notifyPlayState() {
		EventBus.getDefault().post(new ExtraData("NAV_PLAY_BTN_STATE"));
	}

	/**
	 * The player's own position is used only while playing; when paused, the value kept by pause
	 * or seekTo is returned.
	 */
	public int getCurrentPosition() {
		if (mediaPlayer.isPlaying()) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return savedPosition;
		}
	}

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	public int getLastIndex() {
		return lastIndex;
	}

	/**
	 * Returns an empty string for -1 or for any index past the end of the playlist.
	 */
	public String getCurrentSongName() {
		if (currentIndex < 0 || currentIndex >= playlist.size()) {
			return "";
		}
		return playlist.get(currentIndex).getName();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	@Override
	public void onCreate() {
		// Registers the call listener, the Bluetooth receiver and the media-button receiver;
		// onDestroy removes each of them and releases the player.
		super.onCreate();
		// The player is made once and reused, since playSong resets it for each song.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction("com.cyleto.rc.BLUETOOTHDISCONNECTION");
		registerReceiver(bluetoothReceiver, filter);

		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		audioFocusListener = new AudioFocusListener();
		audioManager.registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonReceiver.class));

	}

	@Override
	public void onDestroy() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		unregisterReceiver(bluetoothReceiver);
		audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, MediaButtonReceiver.class));
		audioManager.abandonAudioFocus(audioFocusListener);
		// Released last, after every listener that could still call into it has been removed.
		mediaPlayer.release();

		super.onDestroy();
	}

	public List<Mp3Info> getPlaylist() {
		// Returns the live list, not a copy, so changes made by callers shift what the stored
		// indexes point at.
		return playlist;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * Chooses the next index by the musicplaymode preference: 0 steps forward and wraps, 1 repeats
	 * the current song unless the step is manual, 2 picks a random index, and any other value
	 * replays the current one. In mode 0 with three songs, index 2 becomes 3 and wraps to 0.
	 */
	public void playNext(boolean isMenual) {
		lastIndex = currentIndex;
		int musicplaymode = AppContent.getInstance().getIntPref("musicplaymode", 0);

		switch (musicplaymode) {
			case 0:
				currentIndex++;
				if (currentIndex >= playlist.size()) {
					currentIndex = 0;
				}
				break;
			case 1:
				if (isMenual) {
					currentIndex++;
				}
				if (currentIndex >= playlist.size()) {
					currentIndex = 0;
				}
				break;
			case 2:
				if (playlist.isEmpty()) {
					break;
				}
				// The loop draws again until the index differs from the current one, but drops
				// that rule for a one-song list so it cannot spin forever.
				Random random = new Random();
				int newIndex;
				do {
					newIndex = random.nextInt(playlist.size());
				} while (newIndex == currentIndex && playlist.size() > 1);
				currentIndex = newIndex;
				break;
		}
		playIndex(currentIndex);
		sendBroadcast(new Intent("com.cyleto.rc.alubmsongname"));
		sendPlayStateBroadcast(true);
		EventBus.getDefault().post(new ExtraData("LOCAL_MUSIC_NEXT"));
	}

	/**
	 * Pausing saves the position. Starting with no song chosen loads the first song, and otherwise
	 * resumes the paused one. Focus is requested on both start paths.
	 */
	public void togglePlayPause() {
		if (mediaPlayer.isPlaying()) {
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			sendPlayStateBroadcast(false);
		} else {
			if (currentIndex == -1) {// no any song before
				if (!playlist.isEmpty()) {
					currentIndex = 0;
					playIndex(currentIndex);
				}
				mediaPlayer.start();
				sendPlayStateBroadcast(true);
				requestAudioFocusIfNeeded();


			} else {
				mediaPlayer.start();

				sendPlayStateBroadcast(true);
				requestAudioFocusIfNeeded();
			}
		}
	}

	/**
	 * Ignores an empty playlist and an index past its end; the song is played by its media-store
	 * id.
	 */
	public void playIndex(int index) {
		if (playlist.isEmpty()) {
			return;
		}
		if (index >= playlist.size()) {
			return;
		}
		Mp3Info currentSong = playlist.get(index);
		playSong(currentSong.id);
	}

	/**
	 * Resets the player, opens the song through the content resolver by its media-store URI,
	 * prepares it synchronously and starts it. The completion listener calls playNext(false), so
	 * automatic advance follows the play mode. Any failure is only printed, and the playing
	 * broadcast and focus request still follow.
	 */
	public void playSong(long id) {

		sendPlayStateBroadcast(true);
		try {

			mediaPlayer.reset();
			ContentResolver contentResolver = context.getContentResolver();
			ParcelFileDescriptor songFile = contentResolver.openFileDescriptor(getSongUri(id), "r");
			mediaPlayer.setDataSource(songFile.getFileDescriptor());
			// the player keeps its own copy of the descriptor
			songFile.close();
			mediaPlayer.prepare();
			mediaPlayer.start();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					playNext(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendPlayStateBroadcast(true);
		requestAudioFocusIfNeeded();
	}

	/**
	 * Stores the target so that getCurrentPosition reports it while paused.
	 */
	public void seekTo(int progress) {
		mediaPlayer.seekTo(progress);
		savedPosition = progress;
	}

	/**
	 * Replaces the playlist with the media-store query result; currentIndex is left unchanged.
	 */
	public void setContext(Context context) {
		this.context = context;
		playlist = AudioQuery.queryLocalMusic(context);
	}

	public void setCurrentIndex(int i) {
		this.currentIndex = i;
	}


	/**
	 * Returned from onBind, so bound clients in the same process get the service object itself.
	 */
	public class LocalBinder extends Binder {
		public MusicServic getService() {
			return MusicServic.this;
		}
	}


	/**
	 * Handles only permanent focus loss. It pauses the player directly, with no broadcast and no
	 * saved position, then abandons focus and clears the flag so the next start requests focus
	 * again.
	 */
	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if(AudioManager.AUDIOFOCUS_LOSS == focusChange) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				audioFocusRequested=false;
				audioManager.abandonAudioFocus(audioFocusListener);

				Log.e("TAG", "lk onAudioFocusChange: "+focusChange );

			}
		}
	}


}
