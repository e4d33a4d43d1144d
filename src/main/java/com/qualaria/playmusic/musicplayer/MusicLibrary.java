/*
 * Holds what a music library needs: the resolver and context for MediaStore queries, a song list
 * that starts empty, a Random, and the shared player session preferences. It also holds static
 * external-storage URIs for audio media and genres.
 */
package com.qualaria.playmusic.musicplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.model.Song2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicLibrary {

    public static Uri genresUri;
    public static Uri mediaUri;
    ContentResolver contentResolver;
    Context context;
    List<Song2> songs;
    PlayerSession prefs;
    Random random;

    static {
        // Set once when the class loads, so both URIs are available before any MusicLibrary is
        // constructed.
        genresUri = android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        mediaUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    public static String[] audiobookGenres = {"Audiobook", "Books & Spoken", "Spoken & Audio"};

    public MusicLibrary(ContentResolver contentResolver, Context context) {
        this.songs = new ArrayList<>();
        this.random = new Random();
        this.contentResolver = contentResolver;
        this.context = context;
        this.prefs = PlayerSession.getInstance(context);
    }
}
