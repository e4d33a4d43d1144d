/*
 * Builds its song list by scanning the music cache directory for file names that contain the
 * keyword, ignoring case. Each match becomes a Song marked as cached.
 */
package com.qualaria.playmusic.activity.folder;

import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.fragment.SongListScreen;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.tictoe.MusicPaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Result screen: the cached song files whose name holds the keyword.
 */
public class FolderDetailFragment extends SongListScreen {

    public static FolderDetailFragment newInstance(int type, String keyword) {
        return withArguments(new FolderDetailFragment(), type, keyword);
    }

    @Override
    protected ArrayList<Song> readSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        // listFiles returns null when the path is not a directory or cannot be read, which gives
        // an empty list.
        File[] files = new File(MusicPaths.getMusicCachePath()).listFiles();
        if (files != null) {
            String keyword = keyword().toLowerCase();
            for (File file : files) {
                if (file.getName().toLowerCase().contains(keyword)) {
                    // Cached files are named after the song id
                    String name = file.getName().replace(AppConstants.fileExtension, "");
                    Song song = new Song();
                    song.setId(name);
                    song.setSongId(name);
                    song.setTitle(name);
                    song.setPath(file.getAbsolutePath());
                    song.setCached(true);
                    songs.add(song);
                }
            }
        }
        return songs;
    }

    @Override
    public boolean handleBack() {
        return true;
    }
}
