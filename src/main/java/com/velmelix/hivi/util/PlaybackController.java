package com.velmelix.hivi.util;

import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.service.MusicServic;

/**
 * Each action does nothing when the service is missing or the playlist is empty.
 */
public class PlaybackController {
    public void playPrevious() {
    	MusicServic service = MusicServic.getInstance();
        if (service != null && service.getPlaylist().size() != 0) {
            service.playPrevious();
        }
    }

    public void playNext() {
    	MusicServic service = MusicServic.getInstance();
        if (service != null && service.getPlaylist().size() != 0) {
            service.playNext(true);
        }
    }

    public void togglePlayback() {
    	MusicServic service = MusicServic.getInstance();
        if (service != null && service.getPlaylist().size() != 0) {
            // When playing or already started, just toggle pause.
            if (service.isPlaying() || AppContent.getInstance().deviceState.getPhoneMusicStarted()) {
                service.togglePlayPause();
            } else {
                // Nothing started yet: begin at the current track, or at the first one
                if (service.getCurrentIndex() != -1) {
                    service.playIndex(MusicServic.getInstance().getCurrentIndex());
                } else {
                    service.setCurrentIndex(0);
                    service.playIndex(0);
                }
                // Marks phone music as started, so the next call toggles pause instead of restarting.
                AppContent.getInstance().deviceState.setPhoneMusicStarted(true);
            }
            // Sent after either branch so listeners see the new state.
            service.notifyPlayState();
        }
    }
}
