/*
 * Tests phone music: songs are placed in the simulated media library by host.PhoneMedia,
 * NativeMusicActivity is opened from the home screen, and playback is checked through the
 * MusicServic singleton. setUp installs the media, grants storage permissions, enables Bluetooth
 * and sets two prefs, so each test opens the screen from the same state. Headset keys are sent as
 * ordered ACTION_MEDIA_BUTTON broadcasts. No speaker is connected in these tests.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.service.MusicServic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.PhoneMedia;

/** Phone music from the home screen: the media library's songs listed and played through MusicServic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.HostApp.class)
public class PhoneMusicTest {
    /** Ends the screens this test opened, so none of them hears the next test. */
    @After
    public void closeScreens() {
        OnSpeaker.closeAll();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneMedia.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Both prefs are written before any screen opens; musicplaymode is reset to 0 because the
        // mode button changes and stores it.
        AppContent.getInstance().putPref("PRIVACY_KEY", true);
        AppContent.getInstance().putPref("musicplaymode", 0);
    }

    private NativeMusicActivity openPhoneMusic() {
        MainActivity home = OnSpeaker.home();
        // Exactly one screen must be started by music_btn: NativeMusicActivity, with no second
        // intent after it.
        home.findViewById(R.id.music_btn).performClick();
        OnSpeaker.idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NativeMusicActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        return OnSpeaker.open(NativeMusicActivity.class, next);
    }

    private static TextView row(NativeMusicActivity music, int position) {
        // Goes through OnSpeaker.item so the playlist is laid out before the row is read.
        return OnSpeaker.item(music.findViewById(R.id.music_playlist), position).findViewById(R.id.tf_songName);
    }

    @Test
    public void songsAreListedAndPlayedWithNextAndModes() throws Exception {
        PhoneMedia.addSong(app, "Alpha", "A", 180000);
        PhoneMedia.addSong(app, "Beta", "B", 200000);
        PhoneMedia.addSong(app, "Gamma", "C", 90000);
        NativeMusicActivity music = openPhoneMusic();
        // With these three songs, row 1 shows Beta, the second one added.
        assertEquals("Beta", row(music, 1).getText().toString());

        row(music, 1).performClick();
        OnSpeaker.idle();
        MusicServic service = MusicServic.getInstance();
        assertTrue(service.isPlaying());
        // The 200000 ms duration comes from addSong; 300 ms of looper time lets the screen's timed
        // updates run before 200000 ms shows as 03:20.
        assertEquals(200000, service.getDuration());
        assertEquals("Beta", ((TextView) music.findViewById(R.id.music_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("03:20", ((TextView) music.findViewById(R.id.play_endtime)).getText().toString());
        // A user move to 65000 ms shows 01:05 at once; after idle the service must have sought at
        // least that far.
        music.onProgressChanged((SeekBar) music.findViewById(R.id.music_progress), 65000, true);
        assertEquals("01:05", ((TextView) music.findViewById(R.id.play_starttime)).getText().toString());
        OnSpeaker.idle();
        assertTrue(service.getCurrentPosition() >= 65000);

        // The play button toggles: pause, then play again.
        music.findViewById(R.id.music_play).performClick();
        assertFalse(service.isPlaying());
        music.findViewById(R.id.music_play).performClick();
        assertTrue(service.isPlaying());

        // Next moves from index 1 to 2, Gamma; previous goes back to 1.
        music.findViewById(R.id.music_next).performClick();
        OnSpeaker.idle();
        assertEquals(2, service.getCurrentIndex());
        assertEquals("Gamma", ((TextView) music.findViewById(R.id.music_name)).getText().toString());
        music.findViewById(R.id.music_pre).performClick();
        assertEquals(1, service.getCurrentIndex());

        // The mode button moves the stored mode from 0 to 1; in mode 1 an automatic
        // playNext(false) stays on index 1.
        music.findViewById(R.id.music_mode).performClick();
        assertEquals(1, AppContent.getInstance().getIntPref("musicplaymode", 0));
        service.playNext(false);
        assertEquals(1, service.getCurrentIndex());
    }

    @Test
    public void emptyLibraryToastsInsteadOfPlaying() {
        NativeMusicActivity music = openPhoneMusic();

        // With no songs, play shows the nomusictoast text instead of playing, and the play/pause
        // key also leaves playback stopped.
        music.findViewById(R.id.music_play).performClick();

        assertFalse(MusicServic.getInstance().isPlaying());
        assertEquals(music.getString(R.string.nomusictoast), ShadowToast.getTextOfLatestToast());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(MusicServic.getInstance().isPlaying());
    }

    @Test
    public void shuffleNextKeyWithAnEmptyLibraryPlaysNothing() {
        // The mode is set to 2 before the screen opens; deviceState.mode is set to 0, as in the
        // other key tests, before the key is sent.
        AppContent.getInstance().putPref("musicplaymode", 2);
        openPhoneMusic();
        AppContent.getInstance().deviceState.mode = 0;

        pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);

        assertFalse(MusicServic.getInstance().isPlaying());
    }

    @Test
    public void phoneMusicStoppedForTheSdCardPlaysAgainOnPlay() throws Exception {
        PhoneMedia.addSong(app, "Alpha", "A", 180000);
        NativeMusicActivity music = openPhoneMusic();
        MusicServic service = MusicServic.getInstance();
        row(music, 0).performClick();
        OnSpeaker.idle();
        // With an SD card present, the sdcard_btn on a new home screen must stop phone music; the
        // play button must then start it again.
        AppContent.getInstance().deviceState.setSdCardPresent(true);
        OnSpeaker.home().findViewById(R.id.sdcard_btn).performClick();
        assertFalse(service.isPlaying());

        music.findViewById(R.id.music_play).performClick();

        assertTrue(service.isPlaying());
    }

    @Test
    public void destroyingTheServiceReleasesThePlayerAndTheAudioFocus() throws Exception {
        PhoneMedia.addSong(app, "Alpha", "A", 180000);
        NativeMusicActivity music = openPhoneMusic();
        MusicServic service = MusicServic.getInstance();
        row(music, 0).performClick();
        OnSpeaker.idle();

        // onDestroy is called directly; the private mediaPlayer is read by reflection, and state
        // END means it was released.
        service.onDestroy();

        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // A non-null last abandoned listener shows the service gave up audio focus.
        assertTrue(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener() != null);
    }

    private void pressMediaKey(int keyCode) {
        // Only a key-down event is sent, as an ordered broadcast; idle lets its receivers run.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.sendOrderedBroadcast(press, null);
        OnSpeaker.idle();
    }

    @Test
    public void headsetKeysControlPhoneMusic() throws Exception {
        PhoneMedia.addSong(app, "Alpha", "A", 180000);
        PhoneMedia.addSong(app, "Beta", "B", 200000);
        openPhoneMusic();
        AppContent.getInstance().deviceState.mode = 0;
        MusicServic service = MusicServic.getInstance();

        // Play/pause starts, next goes to index 1, previous back to 0, and play/pause pauses.
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, service.getCurrentIndex());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, service.getCurrentIndex());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
    }

    @Test
    public void headsetPlayResumesASongPausedOnTheScreen() throws Exception {
        PhoneMedia.addSong(app, "Alpha", "A", 180000);
        NativeMusicActivity music = openPhoneMusic();
        AppContent.getInstance().deviceState.mode = 0;
        MusicServic service = MusicServic.getInstance();
        row(music, 0).performClick();
        // The song is moved to 65000 ms and paused on the screen; the play key must resume from
        // there, not restart.
        music.onProgressChanged((SeekBar) music.findViewById(R.id.music_progress), 65000, true);
        OnSpeaker.idle();
        music.findViewById(R.id.music_play).performClick();
        assertFalse(service.isPlaying());

        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);

        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 65000);
    }

    @Test
    public void volumeKeyOpensThePopupThatSetsThePhoneVolumeWithoutASpeaker() {
        NativeMusicActivity music = openPhoneMusic();
        // With no speaker connected flagged, the volume key opens the phone volume popup.
        AppContent.getInstance().deviceState.setConnectedFlag(false);

        music.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar volume = popup.getContentView().findViewById(R.id.volume_seekbar);
        // setProgress from code does not report a user change, so the listener is called directly
        // with fromUser true, then told tracking stopped; the music stream must end at 7.
        volume.setProgress(7);
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 7, true);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);

        assertEquals(7, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
