/*
 * A plain serializable record of a listed song. Every string field starts empty, the numbers start
 * at 0 and the cached flag starts false, and each field has a plain getter and setter. Song2.from
 * and Song2.toSong convert it to and from the player's song.
 */
package com.qualaria.playmusic.model;

import java.io.Serializable;

/**
 * A song as listed by the server and stored in the library (saved songs, queue, history).
 * Duration is in seconds.
 */
public class Song implements Serializable {

    /**
     * A fixed version number keeps stored songs readable across builds as long as the fields stay
     * compatible with serialization; an incompatible field change makes reading saved songs fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Song2.toSong sets id and songId to the same value, while Song2.from reads only songId.
     */
    private String id = "";
    private String songId = "";
    private String title = "";
    private String author = "";
    private String path = "";
    private String url = "";
    private String album = "";
    private String genre = "";
    private int duration;
    /**
     * Maps to Song2 source type 1 when true and 0 when false, through Song2.from and toSong.
     */
    private boolean cached;
    private int index;
    private int queueMode;

    public Song() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getQueueMode() {
        return queueMode;
    }

    public void setQueueMode(int queueMode) {
        this.queueMode = queueMode;
    }
}
