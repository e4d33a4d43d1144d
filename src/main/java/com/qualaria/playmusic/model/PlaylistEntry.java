package com.qualaria.playmusic.model;

/**
 * A playlist named by the server's song list, shown as a drawer row.
 */
public class PlaylistEntry {

    private String id;
    private String name;

    public PlaylistEntry(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
