package com.qualaria.playmusic.activity.queue;

import com.qualaria.playmusic.fragment.PlayQueue;
import com.qualaria.playmusic.fragment.PlayerFragment;
import com.qualaria.playmusic.fragment.SongListScreen;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.model.Song2;

import java.util.ArrayList;

/**
 * Result screen: the songs of the play queue whose title or artist holds the keyword.
 */
public class QueueDetailFragment extends SongListScreen {

    /**
     * The place in the queue of each row.
     */
    private final ArrayList<Integer> queuePositions = new ArrayList<>();

    public static QueueDetailFragment newInstance(int type, String keyword) {
        return withArguments(new QueueDetailFragment(), type, keyword);
    }

    @Override
    protected ArrayList<Song> readSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        String keyword = keyword().toLowerCase();
        queuePositions.clear();
        for (int i = 0; i < PlayQueue.songs.size(); i++) {
            Song2 song = PlayQueue.songs.get(i);
            if (song.getTitle().toLowerCase().contains(keyword) || song.getArtist().toLowerCase().contains(keyword)) {
                songs.add(song.toSong());
                queuePositions.add(i);
            }
        }
        return songs;
    }

    /**
     * A tap plays that entry of the queue and keeps the queue.
     */
    @Override
    protected void onRowClick(int position) {
        PlayerFragment.currentSong = PlayQueue.songs.get(queuePositions.get(position));
        playQueued(queuePositions.get(position));
    }

    @Override
    public boolean handleBack() {
        return true;
    }
}
