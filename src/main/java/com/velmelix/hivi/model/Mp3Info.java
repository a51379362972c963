/*
 * Plain holder for one audio track's metadata in public fields; AudioQuery fills id, name, singer,
 * url and pictureId from the media store, and toString prints every field for logging.
 */
package com.velmelix.hivi.model;

public class Mp3Info {
    public long allSongIndex;
    public String albumName;
    public int duration;
    public long id;
    public String name;
    public String picUrl;
    /**
     * Set by AudioQuery from the media store's album_id column.
     */
    public long pictureId;
    public int playlistId;
    public String singerName;
    public String url;

    public String getName() {
        return this.name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictureId(long pictureId) {
        this.pictureId = pictureId;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Lists all ten fields, including those with no setter here, such as playlistId and
        // duration.
        return "MP3Info [id=" + this.id + ", playlistID=" + this.playlistId + ", albumName=" + this.albumName + ", singerName=" + this.singerName + ", url=" + this.url + ", name=" + this.name + ", pictureID=" + this.pictureId + ", Duration=" + this.duration + ", allSongIndex=" + this.allSongIndex + ", picUrl=" + this.picUrl + "]";
    }
}
