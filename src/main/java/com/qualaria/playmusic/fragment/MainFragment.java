/*
 * Hosts the main tabbed screen: a ViewPager filled by TabPagerAdapter2 through the child fragment
 * manager, with a PagerSlidingTab bound to it, plus a now-playing bar. After the view is made, it
 * registers a receiver for song-status broadcasts. Each broadcast, like each resume, hands this
 * fragment to MusicService.updateNowPlaying, and a stop action hides the now-playing bar. The
 * options menu gets a restyled SearchView wired to the base class's query and suggestion
 * listeners. On detach, the support library's private child fragment manager is cleared by
 * reflection.
 */
package com.qualaria.playmusic.fragment;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.SearchView;
import com.facebook.UiLifecycleHelper;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.gui.TabPagerAdapter2;
import com.qualaria.playmusic.gui.tabpager.PagerSlidingTab;
import com.qualaria.playmusic.musicplayer.MusicService;
import com.qualaria.playmusic.newbroad.CallbackReceiver;
import com.qualaria.playmusic.newbroad.DisplayAdsListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainFragment extends BaseFragment implements ServiceConnection {

    public static boolean isFirstLaunch = false;
    public static boolean isNowPlayingShown = false;
    public static boolean isSearchOpen = false;

    public static boolean isPlayerReady = false;
    public static boolean isServiceBound = false;

    public static ArrayList<Song> pendingSongs = new ArrayList<Song>();

    private TabPagerAdapter2 pagerAdapter;
    private PagerSlidingTab slidingTabs;
    private LinearLayout nowPlayingLayout;

    private ViewPager viewPager;

    private int defaultColor = 0xFF3F9FE0;
    private Drawable tabBackground = null;

    private CallbackReceiver songStatusReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        layoutInflater = inflater;
        viewContainer = container;

        View rootView = inflater.inflate(R.layout.m7w3__vd_bjtd5h9r2f_d01evz_fp4qxy25hgzv1v, container,
                false);

        slidingTabs = (PagerSlidingTab) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Uses the child fragment manager so the tab fragments belong to this fragment; onDetach
        // later clears that manager.
        pagerAdapter = new TabPagerAdapter2(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Converts 4dp to pixels for this screen. At density 2.0 that is 8, and at 1.33 it is
        // 5.32, which the int cast cuts to 5.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        slidingTabs.setViewPager(viewPager);
        slidingTabs.setIndicatorColorResource(R.color.color_tab_pager);
        nowPlayingLayout = (LinearLayout) rootView.findViewById(R.id.nowplaying);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the support library's child fragment manager so a re-attached fragment gets a fresh one
        try {
            // The field is looked up by its private name in the support Fragment class. A missing
            // field raises NoSuchFieldException, which is rethrown as a RuntimeException, so
            // detach fails rather than going on.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // Runs after super.onDetach and affects only this instance.
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new helper is created with each view and is given the saved state through its
        // onCreate.
        uiLifecycleHelper = new UiLifecycleHelper(activity, sessionCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);

        songStatusReceiver = new CallbackReceiver(new DisplayAdsListener() {

            @Override
            public void onAdsReceived(String action) {
                onBroadcastReceived(action);
            }
        });

        if (activity != null) {
            try {
                activity.registerReceiver(songStatusReceiver,
                        new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING"));
            } catch (Exception e) {
                // The retry unregisters and then registers again. There is no inner catch, so a
                // failure here propagates out of onViewCreated.
                activity.unregisterReceiver(songStatusReceiver);
                activity.registerReceiver(songStatusReceiver,
                        new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING"));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes on resume the same call that each status broadcast makes in onBroadcastReceived.
        MusicService.updateNowPlaying(this);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        if (activity != null && songStatusReceiver != null) {
            // The receiver registered by onViewCreated goes with its view.
            activity.unregisterReceiver(songStatusReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        SearchManager searchManager =
                (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // A new SearchView is built on each menu creation and stored in the inherited searchView
        // field.
        searchView = new SearchView(activity);
        searchView.setQueryHint(getString(R.string.tvebov01k4y0doqw5mkkbskp_btfoln8l4u1o1igu));
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnSuggestionListener(suggestionListener);

        // Finds the inner text view's id by a name held in a string resource. With null type and
        // package, getIdentifier needs the name in full package:type/entry form, and it returns 0
        // when nothing matches.
        int id = searchView.getContext()
                .getResources()
                .getIdentifier(
                        activity.getString(R.string.dj1z616ji4vj2nxls0uxentu9n5kjmvvr9p21azab),
                        null,
                        null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(activity.getResources().getColor(R.color.bg_white_light));
        textView.setHintTextColor(activity.getResources().getColor(R.color.text_gray_light));

        // The same kind of lookup finds an ImageView inside the SearchView, whose image is then
        // replaced.
        id = searchView.getContext()
                .getResources()
                .getIdentifier(
                        activity.getString(R.string.xodj7fok1y2tetc3buov696gjskew496oa3t8zt6n),
                        null,
                        null);
        ImageView v = (ImageView) searchView.findViewById(id);
        v.setImageResource(R.drawable.ma71bkgw87jd6gpc78oxhiwcj6xzt9jgasuvz93by);

        // The menu must already hold an item with id actionSearch, since this method inflates
        // nothing itself.
        menu.findItem(R.id.actionSearch).setActionView(searchView);

    }

    private void onBroadcastReceived(String action) {
        // Runs for every action, null included; only DATA_SONG_STOP also hides the now-playing
        // bar.
        MusicService.updateNowPlaying(this);
        if (action != null) {
            if (action.equals("com.qualaria.playmusic.broadcast.DATA_SONG_STOP")) {
                nowPlayingLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Both ServiceConnection callbacks have empty bodies.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }



}
