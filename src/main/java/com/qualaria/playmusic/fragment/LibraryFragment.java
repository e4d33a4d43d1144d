/*
 * Shows two song lists, the saved ("subscribe") songs and the play history ("youtube") songs, both
 * read from PlayerSession. Every refresh goes through loadSongs, which starts a HistoryLoadTask
 * with taskCallback. That callback replaces the two list fields in onLoadData and hands them to
 * the adapters in onLoadFinished. The first load runs when the view is created. After that, the
 * clear-history row, load-more on the history list and a broadcast receiver each trigger a reload.
 * The receiver is registered in setupAdapters and unregistered in onDestroyView, so it lives as
 * long as the view.
 */
package com.qualaria.playmusic.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.UiLifecycleHelper;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.gui.adapter.SongListAdapter3;
import com.qualaria.playmusic.gui.loadmore.LoadMoreListView;
import com.qualaria.playmusic.log.Logger;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.newbroad.CallbackReceiver;
import com.qualaria.playmusic.newbroad.DisplayAdsListener;
import com.qualaria.playmusic.task.HistoryLoadListener;
import com.qualaria.playmusic.task.HistoryLoadTask;
import com.qualaria.playmusic.util.MessageHelper;

import java.util.ArrayList;

/**
 * Fragment to simulate the library in mp3 player
 */
public class LibraryFragment extends BaseFragment implements OnClickListener {

	//------------------------------------------------------------------
	// Public Members -
	//------------------------------------------------------------------
	public static String TITLE = "Top Music Tube";
	// show subscribe song or youtube song
	public static int listType = 15;
	/**
	 * Set back to 0 by resetLibraryState every time the view is created.
	 */
	public static int libraryType = 0;
	public static String searchText = "";

	//------------------------------------------------------------------
	// Private Members -
	//------------------------------------------------------------------
	/* loads saved songs into the subscribe list and play history into the youtube list */
	private HistoryLoadListener taskCallback = new HistoryLoadListener() {

		// Replaces the list fields with new references from PlayerSession; the adapters keep the
		// old lists until onLoadFinished calls setSongs.
		@Override
		public void onLoadData() {
			subscribeSongs = PlayerSession.getInstance(activity).getSavedSongs();
			youtubeSongs = PlayerSession.getInstance(activity).getHistorySongs();
		}

		@Override
		public void onLoadFinished() {
			// The adapters were built around the first empty lists, so setSongs is needed to point
			// them at the lists loaded in onLoadData.
			subscribeAdapter.setSongs(subscribeSongs);
			subscribeAdapter.notifyDataSetChanged();
			youtubeAdapter.setSongs(youtubeSongs);
			youtubeAdapter.notifyDataSetChanged();
			// The hint shows only when both lists are empty; for example, 0 saved songs and 3
			// history songs hide it.
			noSongTxt.setVisibility(subscribeSongs.isEmpty() && youtubeSongs.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};
	private OnClickListener cleanHistoryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reloads right after clearing so the history list and the empty-state hint reflect
			// the cleared history.
			PlayerSession.getInstance(activity).clearHistory();
			loadSongs();
		}
	};
	private OnItemClickListener subscribeItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the same list object the adapter was last given in
			// onLoadFinished.
			playSong(subscribeSongs, position);
		}
	};
	private OnItemClickListener youtubeItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			playSong(youtubeSongs, position);
		}
	};
	private OnClickListener songClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is "listId,position": list 18 is the subscribe list, 15 the youtube list.
			String[] tag = ((String) v.getTag()).split(",");
			// For a tag of "15,3", position is 3, and since "15" is not "18" the song is
			// youtubeSongs.get(3); the ids match those passed to the adapters in setupAdapters.
			int position = Integer.parseInt(tag[1]);
			selectedSong = tag[0].equals("18") ? subscribeSongs.get(position) : youtubeSongs.get(position);
			showSongMenu();
		}
	};
	private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Runs the same full reload as every other trigger; onLoadMoreComplete is called as
			// soon as the task starts, not when it finishes.
			loadSongs();
			artistYoutubeListView.onLoadMoreComplete();
		}
	};
	TextView cleanHistoryTxt, numberSongHistoryTxt;
	LinearLayout cleanHistoryLayout;
	private TextView noSongTxt;
	private ListView artistSubscribeListView;
	private LoadMoreListView artistYoutubeListView;
	private SongListAdapter3 subscribeAdapter, youtubeAdapter;
	private ArrayList<Song> subscribeSongs = new ArrayList<Song>(), youtubeSongs = new ArrayList<Song>();
	private HistoryLoadTask loadTask;
	private CallbackReceiver historyReceiver;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Writes HistoryFragment's static libraryType, not this class's field; without the
			// "typeLibSelected" argument the default is 8.
			HistoryFragment.libraryType = bundle.getInt("typeLibSelected", 8);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Inflate the layout of this fragment
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The helper is created with each view; onPause, onResume, onDestroy and onActivityResult
		// all call it, so they rely on onCreateView having run.
		uiLifecycleHelper = new UiLifecycleHelper(activity, sessionCallback);
		uiLifecycleHelper.onCreate(savedInstanceState);

		layoutInflater = inflater;

		// Inflate the layout
		View rootView = inflater.inflate(R.layout.jzugxqqlr8k43n8a21euu7c9ns9jkbs7hser2dgjo, container, false);

		noSongTxt = (TextView) rootView.findViewById(R.id.noSongTxt);
		artistSubscribeListView = (ListView) rootView.findViewById(R.id.artistSubscribeListView);
		artistSubscribeListView.setOnItemClickListener(subscribeItemListener);
		artistYoutubeListView = (LoadMoreListView) rootView.findViewById(R.id.artistYoutubeListView);
		artistYoutubeListView.setOnItemClickListener(youtubeItemListener);
		artistYoutubeListView.setOnLoadMoreListener(loadMoreListener);
		cleanHistoryTxt = (TextView) rootView.findViewById(R.id.cleanHistoryTxt);
		cleanHistoryLayout = (LinearLayout) rootView.findViewById(R.id.cleanHistoryLayout);
		cleanHistoryLayout.setOnClickListener(cleanHistoryListener);
		numberSongHistoryTxt = (TextView) rootView.findViewById(R.id.numberSongHistoryTxt);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Adapters and the first load are set up only after the views found in onCreateView exist.
		resetLibraryState();
		setupAdapters();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the activity result on to the helper along with dialogCallback.
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	/**
	 * Reset library state
	 */
	private void resetLibraryState() {
		setupActionBar();
		// Resets the shared static, so a value left by an earlier screen does not carry over.
		libraryType = 0;
	}

	/**
	 * Setup action bar
	 */
	private void setupActionBar() {
		// Only keeps a reference to the action bar; nothing here changes it.
		actionBar = getSherlockActivity().getSupportActionBar();
	}

	/**
	 * Setup adapters
	 */
	private void setupAdapters() {
		// The last argument (18 here, 15 below) is the list id that comes back in each row's tag
		// and is parsed by songClickListener.
		subscribeAdapter = new SongListAdapter3(activity, subscribeSongs, null, songClickListener, 18);
		artistSubscribeListView.setAdapter(subscribeAdapter);

		youtubeAdapter = new SongListAdapter3(activity, youtubeSongs, null, songClickListener, 15);
		artistYoutubeListView.setAdapter(youtubeAdapter);
		// The first load starts before the receiver exists, so the lists fill even if no broadcast
		// arrives.
		loadSongs();
		//reload history
		historyReceiver = new CallbackReceiver(new DisplayAdsListener() {

			@Override
			public void onAdsReceived(String info) {
				Logger.debug("update queue");
				loadSongs();
			}
		});
		if (activity != null) {
			try {
				// If registering throws, the receiver is unregistered and registered again; if
				// that also fails, a toast reports it.
				activity.registerReceiver(historyReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING"));
			} catch (Exception e) {
				try { // makesure don't having broad register twice
					activity.unregisterReceiver(historyReceiver);
					activity.registerReceiver(historyReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING"));
				} catch (Exception e1) {
					MessageHelper.showToast(activity, "UnregisterReceiver fail");
				}
			}
		}
	}

	/**
	 * Loads playlist songs
	 */
	private void loadSongs() {
		// A new task is built on every call, and earlier tasks are not cancelled.
		loadTask = new HistoryLoadTask(taskCallback);
		loadTask.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiLifecycleHelper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only one adapter, chosen by the static listType: 18 picks the subscribe list,
		// and any other value (default 15) picks the youtube list.
		if (listType != 18) {
			youtubeAdapter.setSongs(youtubeSongs);
			youtubeAdapter.notifyDataSetChanged();
		} else {
			subscribeAdapter.setSongs(subscribeSongs);
			subscribeAdapter.notifyDataSetChanged();
		}
		uiLifecycleHelper.onResume();
	}

	@Override
	public void onDestroy() {
		// The helper is torn down before the superclass.
		uiLifecycleHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The receiver is registered with each new view and goes with that view.
		if (activity != null && historyReceiver != null) {
			activity.unregisterReceiver(historyReceiver);
		}
		super.onDestroyView();
	}

	//------------------------------------------------------------------
	// Public Members -
	//------------------------------------------------------------------

	/**
	 * Empty implementation for click event handler
	 */
	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {

			default:
				break;
		}
	}

}
