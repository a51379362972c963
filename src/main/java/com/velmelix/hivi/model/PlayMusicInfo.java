/*
 * Holds playback counters and positions as ints behind getters and setters, except musicOpen,
 * which toString alone reads.
 */
package com.velmelix.hivi.model;

public class PlayMusicInfo {
    private int musicCount;
    private int musicCountTime;
    private int musicIndex;
    /**
     * Has no setter or getter, so within this class it keeps its default of 0.
     */
    private int musicOpen;
    private int musicTime;

    public int getMusicCount() {
        return this.musicCount;
    }

    public int getMusicCountTime() {
        return this.musicCountTime;
    }

    public int getMusicIndex() {
        return this.musicIndex;
    }

    public int getMusicTime() {
        return this.musicTime;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public void setMusicCountTime(int musicCountTime) {
        this.musicCountTime = musicCountTime;
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }

    public void setMusicTime(int musicTime) {
        this.musicTime = musicTime;
    }

    @Override
    public String toString() {
        // The printed labels use snake_case names that differ from the fields; for example,
        // musicOpen prints as music_isopen.
        return "PlayMusicInfo{music_count_time=" + this.musicCountTime + ", music_time=" + this.musicTime + ", music_isopen=" + this.musicOpen + ", music_index=" + this.musicIndex + ", music_count=" + this.musicCount + '}';
    }
}
