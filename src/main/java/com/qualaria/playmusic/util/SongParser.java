/*
 * Turns song-server JSON into a link string, a Song, or lists of songs, playlist entries and app
 * items. Every method parses inside a try block and returns an empty result on JSONException.
 * Missing keys fall back to "" or 0. parseSong and parseSongs share toSong, so both map keys the
 * same way.
 */
package com.qualaria.playmusic.util;

import com.qualaria.playmusic.model.AppItem;
import com.qualaria.playmusic.model.PlaylistEntry;
import com.qualaria.playmusic.model.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the song server's JSON answers. Bad JSON gives an empty result.
 */
public class SongParser {

    /**
     * The app page link of the song list JSON.
     */
    public static String parse(String json) {
        try {
            // optString also converts a non-string "link" value to its text form.
            return new JSONObject(json).optString("link", "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * One song object; "{}" gives an empty Song.
     */
    public static Song parseSong(String json) {
        try {
            // "{}" parses fine and gives a Song whose fields are all "" or 0 by way of the
            // defaults in toSong.
            return toSong(new JSONObject(json));
        } catch (JSONException e) {
            return new Song();
        }
    }

    /**
     * The "songs" array.
     */
    public static ArrayList<Song> parseSongs(String json) {
        ArrayList<Song> songs = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray("songs");
            // A missing "songs" key, or one that is not an array, makes array null, and the result
            // is an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                // getJSONObject throws when an element is not an object; the catch then clears the
                // list, so [{...}, 5] gives an empty list rather than one song.
                songs.add(toSong(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            songs.clear();
        }
        return songs;
    }

    /**
     * The "playlists" array.
     */
    public static ArrayList<PlaylistEntry> parsePlaylists(String json) {
        ArrayList<PlaylistEntry> playlists = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray("playlists");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing id or name becomes "".
                playlists.add(new PlaylistEntry(item.optString("id", ""), item.optString("name", "")));
            }
        } catch (JSONException e) {
            playlists.clear();
        }
        return playlists;
    }

    /**
     * The "apps" array.
     */
    public static ArrayList<AppItem> parseApps(String json) {
        ArrayList<AppItem> apps = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray("apps");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // type defaults to 0 when it is absent or not a number.
                apps.add(new AppItem(item.optString("name", ""), item.optString("value", ""),
                        item.optInt("type", 0)));
            }
        } catch (JSONException e) {
            apps.clear();
        }
        return apps;
    }

    private static Song toSong(JSONObject item) {
        Song song = new Song();
        // The JSON "id" goes into both id and songId.
        song.setId(item.optString("id", ""));
        song.setSongId(item.optString("id", ""));
        song.setTitle(item.optString("title", ""));
        // The JSON key "artist" feeds the author field, and "thumbnail" below feeds url.
        song.setAuthor(item.optString("artist", ""));
        song.setAlbum(item.optString("album", ""));
        song.setGenre(item.optString("genre", ""));
        song.setDuration(item.optInt("duration", 0));
        song.setPath(item.optString("path", ""));
        song.setUrl(item.optString("thumbnail", ""));
        return song;
    }
}
