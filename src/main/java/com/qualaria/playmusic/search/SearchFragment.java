/*
 * Runs a music search screen that switches between an info view, which holds the search history
 * and a list of promoted apps, and a results view, which is a tabbed pager built by
 * SongsAlbumsPagerAdapter. Every search path ends in startSearch: the editor's done action, the
 * search button, a history tap, a keyword-type app item and a keyword tag. startSearch copies the
 * keyword into static fields of MainState, SearchQuery and SearchKeyword and saves it to
 * PlayerSession. It rebuilds the pager when the keyword differs from MainState.searchKeyword.
 * History loads through HistoryLoadTask, and a broadcast receiver held from onViewCreated to
 * onDestroyView reloads it.
 */
package com.qualaria.playmusic.search;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.activity.MainState;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.gui.SongsAlbumsPagerAdapter;
import com.qualaria.playmusic.gui.adapter.AppListAdapter;
import com.qualaria.playmusic.gui.adapter.SearchItemAdapter;
import com.qualaria.playmusic.gui.tabpager.PagerSlidingTab;
import com.qualaria.playmusic.helper.ListUtils;
import com.qualaria.playmusic.model.AppItem;
import com.qualaria.playmusic.model.SearchItem;
import com.qualaria.playmusic.musicplayer.MusicService;
import com.qualaria.playmusic.newbroad.DisplayAdsListener;
import com.qualaria.playmusic.newbroad.UpdateReceiver;
import com.qualaria.playmusic.library.SearchKeyword;
import com.qualaria.playmusic.library.SearchQuery;
import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.task.HistoryLoadListener;
import com.qualaria.playmusic.task.HistoryLoadTask;
import com.qualaria.playmusic.util.Analytics;
import com.qualaria.playmusic.util.AppUtils;
import com.qualaria.playmusic.util.MessageHelper;
import com.qualaria.playmusic.util.MusicServiceHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The keyword value for display in the search field
     */
    public static String currentKeyword = AppConstants.defaultKeyword;
    LinearLayout infoLayout, resultLayout;
    private View rootView;
    private AutoCompleteTextView searchField;
    private ImageView searchButton, clearButton;
    private ViewPager viewPager;
    private PagerSlidingTab tabStrip;
    private SongsAlbumsPagerAdapter pagerAdapter;
    private List<String> historyKeywords = new ArrayList<String>();
    private TextView noSongText;
    //list keyword
    private ArrayList<String> keywordList = new ArrayList<>();
    private String query = "";
    private View footerView;
    private TextView footerText;
    private SearchItemAdapter songAdapter = null;
    //data
    private ArrayList<SearchItem> songs = new ArrayList<>();
    private ArrayList<SearchItem> relatedSongs = new ArrayList<>();
    private int lastPosition = 0;
    /**
     * Each pager adapter is built from this field rather than from a keyword argument, so it has
     * to hold the new keyword before the pager is rebuilt.
     */
    private String lastKeyword = "";
    /**
     * Passed unchanged to every SongsAlbumsPagerAdapter this screen creates.
     */
    private int pageFlag = 37;
    /**
     * Apps shown in the more-apps list
     */
    private ArrayList<AppItem> moreApps = new ArrayList<>();
    private AppListAdapter moreAppAdapter = null;
    //list view
    private ListView songListView, moreAppListView;
    /**
     * Reloads the search history when the search keyword update broadcast arrives
     */
    private UpdateReceiver updateReceiver;
    /**
     * Loads the search history
     */
    private HistoryLoadTask loadTask;
    /**
     * Callbacks from HistoryLoadTask: onLoadData fetches the history into songs and onLoadFinished
     * redraws the list from it.
     */
    private HistoryLoadListener loadListener = new HistoryLoadListener() {

        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadData() {
            // Replaces the songs reference rather than filling the old list. The cast succeeds
            // only if PlayerSession returns an ArrayList at runtime; otherwise it throws
            // ClassCastException.
            songs = (ArrayList<SearchItem>) PlayerSession.getInstance(activity).getHistory();
        }

        @Override
        public void onLoadFinished() {
            // An empty history hides the list and shows the no-songs text instead.
            if (songs.size() > 0) {
                noSongText.setVisibility(View.GONE);
                songListView.setVisibility(View.VISIBLE);
                // setItems hands the adapter the list that onLoadData just put in songs, since the
                // adapter was created with the earlier list.
                songAdapter.setItems(songs);
                songAdapter.notifyDataSetChanged();

                ListUtils.setListViewHeight(songListView);
            }
            else {
                noSongText.setText(activity.getString(R.string.h_dmwy0f54_gczw6p80kxg1kpoex9rcnr8kfutq1f));
                noSongText.setVisibility(View.VISIBLE);
                songListView.setVisibility(View.GONE);
            }

            // Reapplies the saved result/info choice from MainState once loading is done.
            setResultVisible(MainState.showResult);
        }
    };
    /**
     * Only IME_ACTION_DONE starts a search; returning false for any other action leaves it to the
     * default editor handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    performSearch();
                    return true;
                default:
                    break;
            }
            return false;
        }
    };
    private AdapterView.OnItemClickListener moreAppClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions index moreApps directly; this holds because the only extra row is the
            // footer after the app rows, and it was added as not selectable.
            AppItem item = moreApps.get(position);
            // Type 0 items carry a search keyword, and an empty value is ignored; any other type
            // is treated as a link and opened with AppUtils.openUrl.
            if (item.getType() == 0) {
                if (item.getValue().length() > 0) {
                    searchKeyword(item.getValue());
                }
            }
            else {
                openAppPage(item.getValue());
            }
        }
    };
    /**
     * Do nothing in here
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * The clicked view's tag must be an Integer index into keywordList; the keyword is stored in
     * query and the search goes through loadResults, which ends in startSearch.
     */
    private View.OnClickListener keywordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedPosition = (Integer) v.getTag();
            query = keywordList.get(selectedPosition);
            resultType = 37;
            loadResults(query, false);
        }
    };

    public SearchFragment() {

    }

    /**
     * Stores the type in the arguments under "typeLibSelected" and keeps searchSource for the
     * pager adapters built later.
     */
    public SearchFragment(int type, SearchSource searchSource) {
        Bundle args = new Bundle();
        args.putInt("typeLibSelected", type);
        setArguments(args);
        this.searchSource = searchSource;
    }

    public static SearchFragment newInstance(int type, SearchSource searchSource) {
        return new SearchFragment(type, searchSource);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater = inflater;
        // Inflates the layout, wires the search field, buttons, history list, pager with tabs and
        // more-apps list, and returns the root view.
        rootView = inflater.inflate(R.layout.e1a441dr1nv7ji5zm96c5cl7_xk4wqun0aow1h3s7, container, false);

        infoLayout = (LinearLayout) rootView.findViewById(R.id.infoSearchLayout);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.resultSearchLayout);

        noSongText = (TextView) rootView.findViewById(R.id.noSongTxt);

        //edit search
        searchField = (AutoCompleteTextView) rootView.findViewById(R.id.searchText);
        searchField.setHint(R.string.tywvwbpspnlknp87rjf8aw6om0kdhrtimzsgtktgw);
        searchField.setOnClickListener(this);
        searchField.setOnEditorActionListener(editorActionListener);

        //Search button
        searchButton = (ImageView) rootView.findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(this);

        //Clean word button
        clearButton = (ImageView) rootView.findViewById(R.id.cleanWordBtn);
        clearButton.setOnClickListener(this);

        //list view song history result
        songListView = (ListView) rootView.findViewById(R.id.songListView);
        songListView.setFastScrollEnabled(true);
        songListView.setOnItemClickListener(songClickListener);
        // Created with songs, which is still empty here; the history arrives later through
        // loadListener.
        songAdapter = new SearchItemAdapter(activity, songs,
                emptyClickListener,
                removeClickListener);
        songListView.setAdapter(songAdapter);

        tabStrip = (PagerSlidingTab) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

//Load search result when first load search screen
        lastKeyword = MainState.searchKeyword;
        // The first pager uses MainState.searchKeyword, which may be empty on a first visit.
        pagerAdapter = new SongsAlbumsPagerAdapter(getChildFragmentManager(), lastKeyword, pageFlag, searchSource);
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the current screen; at a density of 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColorResource(R.color.color_tab_pager);

        // Inflated with no parent because it is attached later as a list footer.
        footerView = activity.getLayoutInflater().inflate(R.layout.mmmmlf9sm90jl19kpjc65glikvt0whimh4ksvjgfp, null);
        footerText = (TextView) footerView.findViewById(R.id.footerTxt);
        footerText.setText(activity.getString(R.string.zcbdwyrxlx851u29ld7g9m9jdkq824top0oi66ttg));
//        more app list view
        moreAppListView = (ListView) rootView.findViewById(R.id.moreAppListView);
        moreAppAdapter = new AppListAdapter(activity, moreApps);
        // The footer is added before setAdapter because older ListView versions throw if a footer
        // is added after the adapter is set. It is not selectable, so a tap on it is no app's.
        moreAppListView.addFooterView(footerView, null, false);
        moreAppListView.setAdapter(moreAppAdapter);
        moreAppListView.setOnItemClickListener(moreAppClickListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any broadcast this receiver passes on reloads the history; the artist string it is given
        // is not used.
        updateReceiver = new UpdateReceiver(new DisplayAdsListener() {
            @Override
            public void onAdsReceived(String artist) {
                loadHistory();
            }
        });

        if (activity != null) {
            // If registering throws, the receiver is unregistered and registered once more; a
            // second failure only shows a message.
            try {
                activity.registerReceiver(updateReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_UPDATE_KEY_SEARCH"));
            } catch (Exception ex) {
                try {
                    activity.unregisterReceiver(updateReceiver);
                    activity.registerReceiver(updateReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_UPDATE_KEY_SEARCH"));
                } catch (Exception ex2) {
                    MessageHelper.showMessage(activity, "UnregisterReceiver fail");
                }
            }
        }

//        load history into the list view
        loadHistory();

//        show the results for the last keyword
        startSearch(MainState.searchKeyword);

        // When more apps are turned off only the footer is hidden; the list stays empty because
        // moreApps is never filled.
        if (AppConstants.showMoreApps) {
            refreshMoreApps();
        }
        else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Adopts the shared MainState.moreApps list as this screen's list and resizes the list view to
     * its rows.
     */
    public void refreshMoreApps() {
        moreApps = MainState.moreApps;
        moreAppAdapter.setItems(moreApps);
        moreAppAdapter.notifyDataSetChanged();
        ListUtils.setListViewHeight(moreAppListView);

        updateMoreAppVisibility();
    }

    /**
     * The list and its footer are shown or hidden together, depending on whether there is at least
     * one app.
     */
    private void updateMoreAppVisibility() {
        if (moreApps.size() > 0) {
            moreAppListView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
        else {
            moreAppListView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when both the activity and the receiver exist; the receiver is created
        // in onViewCreated and goes with its view.
        if (activity != null && updateReceiver != null)
            activity.unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    /**
     * Begin load history
     */
    private void loadHistory() {
        // A new task is made for each load and runs with the shared loadListener.
        loadTask = new HistoryLoadTask(loadListener);
        loadTask.execute();
    }


    private AdapterView.OnItemClickListener songClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The history list has no header, so the position indexes songs directly.
            final SearchItem item = songs.get(position);
            // getService is null until the music service has been created
            MusicService service = MusicServiceHolder.getInstance(activity).getService();
            // Stops current playback before the new search; when the service does not exist yet,
            // this step is skipped.
            if (service != null) service.stop();
            currentKeyword = item.getText();

            lastKeyword = item.getText();
            // Puts the tapped keyword in the field so the field shows what is being searched.
            searchField.setText(lastKeyword);
            startSearch(lastKeyword);
        }
    };
    private View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag must be the Integer row index that SearchItemAdapter set on the remove
            // button.
            final int position = (Integer) v.getTag();
            final SearchItem item = songs.get(position);

            // Removes the entry from PlayerSession first and then from the local list, so both
            // hold the same history.
            PlayerSession.getInstance(activity).removeHistory(String.valueOf(item.getText()));
            songs.remove(position);
            songAdapter.setItems(songs);
            songAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchText:
//                show the search info instead of the results
                showSearchInput();
                break;
            case R.id.cleanWordBtn:
//                cancel search
                clearSearchInput();
                break;

            case R.id.searchBtn:
                performSearch();
                break;
            default:
                break;

        }

    }

    private void performSearch() {

        // The event is tracked on every attempt, including an empty field.
        Analytics.trackEvent("Main Screen_PLAYMUSIC", "search action_PLAYMUSIC", "");

        String keyword = searchField.getText().toString();
        // An empty field shows a message and leaves the view and keyboard as they are.
        if (keyword.length() == 0) {
            MessageHelper.showMessage(activity, R.string.kgkpyqosk45pib2hchpoxn62jjts3r151dgqknodf);
        } else {
            startSearch(keyword);
            hideKeyboard();
        }
    }

    private void showSearchInput() {
        MainState.showResult = false;
        setResultVisible(MainState.showResult);
    }

    private void clearSearchInput() {
        searchField.setText("");
        MainState.showResult = false;
        setResultVisible(MainState.showResult);
    }

    /**
     * Does nothing for an empty keyword. Example: with MainState.searchKeyword "rock" and keyword
     * "Rock", the results view is shown and the keyword saved, but equalsIgnoreCase matches, so
     * the pager is kept. With a stored keyword of "" and keyword "jazz", both checks pass and the
     * pager is rebuilt at both steps.
     */
    private void startSearch(String keyword) {
        if (keyword.length() > 0) {
            currentKeyword = keyword;
            lastKeyword = keyword;

            MainState.showResult = true;
            setResultVisible(MainState.showResult);

            if (MainState.searchKeyword.isEmpty()) {
                reloadPager(keyword, true);
            }
            SearchQuery.value = keyword;
            SearchKeyword.value = keyword;
            saveKeywordHistory();
            if (!MainState.searchKeyword.equalsIgnoreCase(keyword)) {
                loadSongsForKeyword(keyword);
            }
            // Updated last, so both checks above compare against the previous keyword.
            MainState.searchKeyword = keyword;
        }
    }

    @Override
    public void setResultVisible(boolean showResult) {
        if (showResult) {
            resultLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    public void reloadPager(String keyword, boolean newKeyword) {
        // Builds a fresh adapter from lastKeyword and searchSource and sets it on the pager;
        // callers set lastKeyword first, as startSearch does.
        pagerAdapter = new SongsAlbumsPagerAdapter(getChildFragmentManager(), lastKeyword, pageFlag, searchSource);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
    }

    private void searchKeyword(String keyword) {
        // Fills the field first so it shows the keyword that the search uses.
        searchField.setText(keyword);
        startSearch(keyword);
    }

    private void openAppPage(String url) {
        AppUtils.openUrl(activity, url);
    }

    private void loadResults(String keyword, boolean newKeyword) {
        startSearch(keyword);
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token to close the soft keyboard after a search.
        manager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    private void saveKeywordHistory() {
        // Saves currentKeyword, so it relies on startSearch having set that field first.
        PlayerSession.getInstance(activity).addKeyword(currentKeyword);
    }

    private void loadSongsForKeyword(String keyword) {
        reloadPager(keyword, true);
    }

}
