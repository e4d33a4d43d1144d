/*
 * Turns a JSON text holding a "songs" array into Song2 objects, copying each item's fields into
 * the matching setters and using empty strings for missing keys.
 */
package com.qualaria.playmusic.helper;

import com.qualaria.playmusic.model.Song2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a search answer's "songs" array as player songs. Bad JSON gives an empty list.
 */
public class SongParser {

    public static ArrayList<Song2> parse(String json) {
        ArrayList<Song2> songs = new ArrayList<>();
        try {
            // A missing or non-array "songs" value gives null, so the loop runs zero times and an
            // empty list comes back.
            JSONArray array = new JSONObject(json).optJSONArray("songs");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String id = item.optString("id", "");
                Song2 song = new Song2();
                song.setTitle(item.optString("title", ""));
                song.setArtist(item.optString("artist", ""));
                song.setDataPath(item.optString("path", ""));
                song.setTrackId(id);
                // The single "id" value fills the track id, song id and video id alike.
                song.setSongId(id);
                song.setVideoId(id);
                song.setAlbumArt(item.optString("album", ""));
                song.setArtUrl(item.optString("thumbnail", ""));
                song.setThumbnailUrl(item.optString("thumbnail", ""));
                songs.add(song);
            }
        } catch (JSONException e) {
            // Clearing the list drops songs parsed before the bad item. For example, a non-object
            // entry at index 2 also discards items 0 and 1, so no partial list is ever returned.
            songs.clear();
        }
        return songs;
    }
}
