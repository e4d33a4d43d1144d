/*
 * Shows two song lists read from PlayerSession: the play history and a paged list of top songs.
 * Each new view resets the static paging state, builds one SongListAdapter3 per list, starts a
 * HistoryLoadTask and registers a receiver so that every song-status broadcast starts another
 * load. The task's listener fills both lists in onLoadData and hands them to the adapters in
 * onLoadFinished. Scrolling to the end of the top list appends the next page directly. Taps play a
 * song, the row button opens the song menu, and the clean-history row clears the history after a
 * confirm dialog.
 */
package com.qualaria.playmusic.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.UiLifecycleHelper;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.gui.adapter.SongListAdapter3;
import com.qualaria.playmusic.gui.loadmore.LoadMoreListView;
import com.qualaria.playmusic.listener.DialogCallback;
import com.qualaria.playmusic.util.AppUtils;
import com.qualaria.playmusic.util.MessageHelper;
import com.qualaria.playmusic.task.HistoryLoadListener;
import com.qualaria.playmusic.task.HistoryLoadTask;
import com.qualaria.playmusic.log.Logger;
import com.qualaria.playmusic.newbroad.CallbackReceiver;
import com.qualaria.playmusic.newbroad.DisplayAdsListener;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Builds the fragment through withArguments with the given type; onCreate reads the library
     * type back from the arguments.
     */
    public static HistoryFragment newInstance(int type) {
        return withArguments(new HistoryFragment(), type, null);
    }

    /**
     * These paging and filter fields are static, so every instance shares them. resetPaging sets
     * pageOffset, pageSize and currentFilter again each time a view is made, so the initial
     * pageSize of 3 gives way to 5.
     */
    public static String currentFilter = "0";
    public static String topPlaylistName ="TopMusicTube";
    /**
     * Set in onCreate from the arguments and passed to both adapters in setupViews; being static,
     * it keeps the type of the latest instance created with arguments.
     */
    public static int libraryType = 0;
    public static int pageSize = 3;
    public static int pageOffset = 0;
    public static String searchQuery = "";
    private ActionBar actionBar;
    private CallbackReceiver songStatusReceiver;
    private TextView noSongText;
    TextView numberSongText;
    TextView cleanHistoryText;
    LinearLayout cleanHistoryLayout;

    /**
     * Both lists are replaced by new objects on each load, and onLoadFinished gives the new ones
     * to the adapters. Load-more appends to whichever topSongs object is current.
     */
    private ArrayList<Song> historySongs = new ArrayList<Song>();
    private ArrayList<Song> topSongs = new ArrayList<Song>();

    private ListView songListView;
    private LoadMoreListView topListView;

    private SongListAdapter3 historyAdapter;
    private SongListAdapter3 topAdapter;
    private HistoryLoadTask historyTask;

    /**
     * A row tap plays the tapped song of the list it belongs to.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked AdapterView is compared by reference with topListView, so any other
            // list, here songListView, plays from the history.
            playSong(parent == topListView ? topSongs : historySongs, position);
        }
    };

    private View.OnClickListener songMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is "listId,position"; both adapters share the listId, so the list holding
            // the row tells them apart.
            int position = Integer.parseInt(((String) v.getTag()).split(",")[1]);
            // With a tag of "2,4", position is 4; a tag without a comma, or with a non-numeric
            // second part, throws. getPositionForView gives INVALID_POSITION for a view outside
            // topListView, so a menu button in the history list reads historySongs.
            boolean inTop = topListView.getPositionForView(v) != AdapterView.INVALID_POSITION;
            selectedSong = inTop ? topSongs.get(position) : historySongs.get(position);
            showSongMenu();
        }
    };

    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Appends the next page of top songs
            pageOffset += pageSize;
            // Worked example: with pageSize 5 the first load shows rows 0 to 4. The first
            // load-more moves pageOffset to 5 and appends getTopSongs(5, 5), which gives ten rows.
            topSongs.addAll(PlayerSession.getInstance(activity).getTopSongs(pageOffset, pageSize));
            topAdapter.notifyDataSetChanged();
            topListView.onLoadMoreComplete();
        }
    };

    private HistoryLoadListener historyQuery = new HistoryLoadListener() {

        @Override
        public void onLoadData() {
            // Each load replaces the list object rather than filling the old one, so the adapters
            // see the new rows only after setSongs in onLoadFinished.
            historySongs = PlayerSession.getInstance(activity).getHistorySongs();
            // Every page loaded so far, so a reload after load-more keeps the rows shown
            topSongs = PlayerSession.getInstance(activity).getTopSongs(0, pageOffset + pageSize);
        }

        @Override
        public void onLoadFinished() {
            historyAdapter.setSongs(historySongs);
            historyAdapter.notifyDataSetChanged();
            topAdapter.setSongs(topSongs);
            topAdapter.notifyDataSetChanged();
            // The empty text shows only when both lists are empty, while the number text counts
            // history songs only.
            noSongText.setVisibility(historySongs.isEmpty() && topSongs.isEmpty() ? View.VISIBLE : View.GONE);
            numberSongText.setText(String.valueOf(historySongs.size()));
        }
    };

    private View.OnClickListener cleanHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showConfirmDialog(new DialogCallback() {

                @Override
                public void onConfirmed() {
                    // Runs only once the user confirms. Clearing is followed by a full reload, so
                    // both lists and the count are refreshed.
                    PlayerSession.getInstance(activity).clearHistory();
                    reloadHistory();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives 11. With no arguments at all, libraryType keeps its previous
            // static value.
            libraryType = args.getInt("typeLibSelected", 11);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // uiLifecycleHelper is created here, so onActivityResult and onResume rely on onCreateView
        // having run first.
        uiLifecycleHelper = new UiLifecycleHelper(activity, sessionCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);

        this.layoutInflater = inflater;

        View rootView = inflater.inflate(R.layout.anitqpg1m7ws96kt7tp61j4brtrrsnmf4ee4q6f3h,
                container, false);

        noSongText = (TextView) rootView.findViewById(R.id.noSongTxt);
        cleanHistoryText = (TextView) rootView.findViewById(R.id.cleanHistoryTxt);
        cleanHistoryLayout = (LinearLayout) rootView.findViewById(R.id.cleanHistoryLayout);
        // Listeners are attached here, but the adapters only in setupViews, called from
        // onViewCreated.
        cleanHistoryLayout.setOnClickListener(cleanHistoryListener);
        numberSongText = (TextView) rootView.findViewById(R.id.numberSongHistoryTxt);

        songListView = (ListView) rootView.findViewById(R.id.songYoutubeListView);
        songListView.setOnItemClickListener(itemClickListener);

        topListView = (LoadMoreListView) rootView.findViewById(R.id.songYoutubeTopListView);
        topListView.setOnItemClickListener(itemClickListener);
        topListView.setOnLoadMoreListener(loadMoreListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // resetPaging runs before setupViews, so the first load asks for getTopSongs(0, 0 + 5)
        // whatever a previous instance left in the static fields.
        resetPaging();
        setupViews();
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    private void resetPaging() {

        loadActionBar();

        pageOffset = 0;
        currentFilter = "0";
        pageSize = 5;

    }

    private void loadActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
    }

    private void setupViews() {

        // Each adapter starts on the list object that is current at this point; later loads
        // replace the lists and pass them in with setSongs.
        historyAdapter = new SongListAdapter3(activity, historySongs, null, songMenuListener, libraryType);
        songListView.setAdapter(historyAdapter);

        topAdapter = new SongListAdapter3(activity, topSongs, null, songMenuListener, libraryType);
        topListView.setAdapter(topAdapter);

        // Starts the first load; after that, each song-status broadcast that the receiver below
        // gets starts another one.
        reloadHistory();

        // Whatever action arrives, the receiver's callback only logs and reloads both lists.
        songStatusReceiver = new CallbackReceiver(new DisplayAdsListener() {

            @Override
            public void onAdsReceived(String action) {
                Logger.log("update queue");
                reloadHistory();
            }
        });

        if (activity != null) {
            try {
                activity.registerReceiver(songStatusReceiver,
                        new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING"));
            } catch (Exception e) {
                // The receiver may already be registered; register it again from scratch
                try {
                    activity.unregisterReceiver(songStatusReceiver);
                    activity.registerReceiver(songStatusReceiver,
                            new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING"));
                } catch (Exception ex) {
                    MessageHelper
                            .showMessage(activity, "UnregisterReceiver fail");
                }
            }
        }

    }

    private void reloadHistory() {
        // Each reload builds a new HistoryLoadTask on the same historyQuery listener; the field
        // holds only the most recent task.
        historyTask = new HistoryLoadTask(historyQuery);
        historyTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        uiLifecycleHelper.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The receiver is registered with each new view by setupViews and goes with that view.
        if (activity != null && songStatusReceiver != null) {
            activity.unregisterReceiver(songStatusReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        // No id has a case, so every click reaches default and does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void showConfirmDialog(DialogCallback listener) {
        // Both dialog texts come from string resources. The listener is the DialogCallback whose
        // onConfirmed, in cleanHistoryListener, clears and reloads.
        AppUtils.showConfirmDialog(activity, getString(R.string.t4kewpuo1d05f7bjuh4kbquery5otscprnqrsexqu), getString(R.string.fwl5w8cy7dmz6uh1pee8tb4wcdzxx5n_9d9baujcc), listener);
    }
}
