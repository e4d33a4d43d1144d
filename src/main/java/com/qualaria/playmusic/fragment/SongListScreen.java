package com.qualaria.playmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.gui.adapter.SongListAdapter;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.task.HistoryLoadListener;
import com.qualaria.playmusic.task.HistoryLoadTask;
import com.qualaria.playmusic.util.SongFetchListener;
import com.qualaria.playmusic.util.SongFetcher;
import com.qualaria.playmusic.util.SongParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the song list screens: a list of songs, or of albums or genres, loaded from the song
 * server or read on a background thread, with a text shown when there is none. A song tap plays
 * the list from that song on; an album or genre tap plays its songs.
 */
public abstract class SongListScreen extends BaseFragment {
    protected static final int BY_SONG = 0;
    protected static final int BY_ALBUM = 1;
    protected static final int BY_GENRE = 2;

    /**
     * The rows shown: the songs, or one Song per album or genre (title = its name).
     */
    protected final ArrayList<Song> rows = new ArrayList<>();
    /**
     * The songs of each album or genre row, by name.
     */
    private final LinkedHashMap<String, ArrayList<Song>> groups = new LinkedHashMap<>();
    private BaseAdapter adapter;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_song_list, container, false);
        emptyText = (TextView) rootView.findViewById(R.id.screenEmptyTxt);
        ListView listView = (ListView) rootView.findViewById(R.id.screenListView);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSongs();
    }

    /**
     * A pager keeps its neighbouring pages, so a page loads again each time the user comes to it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            loadSongs();
        }
    }

    /**
     * One row per song, album or genre.
     */
    protected int rowMode() {
        return BY_SONG;
    }

    /**
     * The adapter showing rows.
     */
    protected BaseAdapter createAdapter() {
        return new SongListAdapter(activity, rows, null, null, 0);
    }

    /**
     * The keyword to search the song server for, or null to take the songs from readSongs.
     */
    protected String serverKeyword() {
        return null;
    }

    /**
     * Reads the songs; runs on a background thread.
     */
    protected ArrayList<Song> readSongs() {
        return new ArrayList<>();
    }

    /**
     * The keyword the screen was made with.
     */
    protected String keyword() {
        return getArguments().getString("keyword");
    }

    protected void onRowClick(int position) {
        if (rowMode() == BY_SONG) {
            playSong(rows, position);
        } else {
            playSong(groups.get(rows.get(position).getTitle()), 0);
        }
    }

    private void loadSongs() {
        String keyword = serverKeyword();
        if (keyword != null) {
            SongFetcher.fetch(activity, keyword, new SongFetchListener() {
                @Override
                public void onSongsFetched(String json) {
                    showSongs(SongParser.parseSongs(json));
                }

                @Override
                public void onFetchFailed(int error) {
                    showSongs(new ArrayList<Song>());
                }
            });
        } else {
            new HistoryLoadTask(new HistoryLoadListener() {
                private ArrayList<Song> songs;

                @Override
                public void onLoadData() {
                    songs = readSongs();
                }

                @Override
                public void onLoadFinished() {
                    showSongs(songs);
                }
            }).execute();
        }
    }

    private void showSongs(ArrayList<Song> songs) {
        rows.clear();
        groups.clear();
        if (rowMode() == BY_SONG) {
            rows.addAll(songs);
        } else {
            for (Song song : songs) {
                String name = rowMode() == BY_ALBUM ? song.getAlbum() : song.getGenre();
                if (!groups.containsKey(name)) {
                    groups.put(name, new ArrayList<Song>());
                }
                groups.get(name).add(song);
            }
            for (Map.Entry<String, ArrayList<Song>> group : groups.entrySet()) {
                Song row = new Song();
                row.setTitle(group.getKey());
                // An album row names its artist, a genre row its number of songs
                row.setAuthor(rowMode() == BY_ALBUM ? group.getValue().get(0).getAuthor()
                        : activity.getString(R.string.screen_song_count, group.getValue().size()));
                rows.add(row);
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
