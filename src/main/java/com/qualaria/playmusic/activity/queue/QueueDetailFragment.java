package com.qualaria.playmusic.activity.queue;

import com.qualaria.playmusic.fragment.PlayQueue;
import com.qualaria.playmusic.fragment.SongListScreen;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.model.Song2;

import java.util.ArrayList;

/**
 * Result screen: the songs of the play queue whose title or artist holds the keyword.
 */
public class QueueDetailFragment extends SongListScreen {

    public static QueueDetailFragment newInstance(int type, String keyword) {
        return withArguments(new QueueDetailFragment(), type, keyword);
    }

    @Override
    protected ArrayList<Song> readSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        String keyword = keyword().toLowerCase();
        for (Song2 song : PlayQueue.songs) {
            if (song.getTitle().toLowerCase().contains(keyword) || song.getArtist().toLowerCase().contains(keyword)) {
                songs.add(song.toSong());
            }
        }
        return songs;
    }

    @Override
    public boolean handleBack() {
        return true;
    }
}
