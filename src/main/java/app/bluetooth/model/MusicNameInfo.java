/*
 * Mutable holder for a track name and number. The name stays null and the track 0 until set, and
 * toString prints, for example, MusicNameInfo{musicName='Song', track=3}.
 */
package app.bluetooth.model;

public class MusicNameInfo {
    private String musicName;
    private int track;

    public String getMusicName() {
        return musicName;
    }

    public int getTrack() {
        return track;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    @Override
    public String toString() {
        return "MusicNameInfo{" +
                "musicName='" + musicName + '\'' +
                ", track=" + track +
                '}';
    }
}
