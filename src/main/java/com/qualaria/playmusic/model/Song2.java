/*
 * Holds a player song and converts it to and from Song. from copies the listed fields in, and
 * toSong copies the shared ones back out. copy makes a field-by-field duplicate, and prepare fills
 * in an empty song id from the other ids. Every string field starts empty and every number starts
 * at 0, so getters return null only after a setter was given null.
 */
package com.qualaria.playmusic.model;

import java.io.Serializable;

/**
 * The player's song, as held in the play queue and by the music service. Source type 1 is a
 * song that plays from its data path as is; other types are looked up on the server first.
 */
public class Song2 implements Serializable {

    /**
     * A fixed version number keeps serialized player songs readable as long as the fields stay
     * compatible; an incompatible field change makes reading older data fail.
     */
    private static final long serialVersionUID = 1L;

    private String songId = "";
    private String title = "";
    private String artist = "";
    private String dataPath = "";
    private String trackId = "";
    private String albumArt = "";
    private String artUrl = "";
    private String thumbnailUrl = "";
    private String streamUrl = "";
    private String createdTime = "";
    private String updatedTime = "";
    private String videoId = "";
    private long remoteId;
    private int status;
    private int sourceType;
    private boolean online;

    public Song2() {
    }

    /**
     * Builds a player song from a listed song; the song id doubles as the video id.
     */
    public static Song2 from(Song s) {
        Song2 song = new Song2();
        song.title = s.getTitle();
        song.artist = s.getAuthor();
        song.dataPath = s.getPath();
        song.songId = s.getSongId();
        // The video id takes the song id, so a song built here has both ids equal and an empty
        // track id.
        song.videoId = s.getSongId();
        song.albumArt = s.getAlbum();
        song.artUrl = s.getUrl();
        // Both the art URL and the thumbnail URL come from the song's url.
        song.thumbnailUrl = s.getUrl();
        // A cached song becomes source type 1 and plays from its path as is; any other song gets
        // type 0.
        song.sourceType = s.isCached() ? 1 : 0;
        return song;
    }

    /**
     * The reverse of from(Song).
     */
    public Song toSong() {
        // Fields that only Song2 has are dropped, and both id and songId take this song id. A
        // round trip Song2.from(s).toSong() keeps the title, author, path, song id, album, url and
        // cached flag. It loses the genre, duration, index and queue mode, and it sets id equal to
        // the song id.
        Song song = new Song();
        song.setId(songId);
        song.setSongId(songId);
        song.setTitle(title);
        song.setAuthor(artist);
        song.setPath(dataPath);
        song.setAlbum(albumArt);
        song.setUrl(artUrl);
        // Any source type other than 1 maps back to not cached.
        song.setCached(sourceType == 1);
        return song;
    }

    public Song2 copy() {
        // Every field is a String or a primitive, and Java Strings are immutable, so changing a
        // field on the duplicate leaves this song as it was.
        Song2 song = new Song2();
        song.songId = songId;
        song.title = title;
        song.artist = artist;
        song.dataPath = dataPath;
        song.trackId = trackId;
        song.albumArt = albumArt;
        song.artUrl = artUrl;
        song.thumbnailUrl = thumbnailUrl;
        song.streamUrl = streamUrl;
        song.createdTime = createdTime;
        song.updatedTime = updatedTime;
        song.videoId = videoId;
        song.remoteId = remoteId;
        song.status = status;
        song.sourceType = sourceType;
        song.online = online;
        return song;
    }

    /**
     * Fills an empty song id from the track id, else from the video id.
     */
    public void prepare() {
        // A non-empty song id is never replaced. For example, song id "", track id "" and video id
        // "v" give "v"; when all three are empty, the song id stays empty.
        if (songId.length() == 0) {
            songId = trackId.length() > 0 ? trackId : videoId;
        }
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
