/*
 * Runs the app's main screen: a tabbed pager, a navigation drawer that swaps fragments into a
 * content frame over the pager, and a draggable panel with two players. onCreate sets up views,
 * then either fetches the songs JSON or shows the error state, then starts analytics and the
 * background service and registers five broadcast receivers. The fetch callback builds the player,
 * playlists, drawer and panel in that order, so none of these exist until a fetch succeeds.
 * Broadcast action strings drive panel size, panel visibility and now-playing refreshes. The bound
 * BgService sends a counter over a Messenger, which leads to ad checks or to stopping the service.
 * The drawer, the region dialogs and the Back key all lead into the same fragment-swapping and
 * panel methods.
 */
package com.qualaria.playmusic.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.fragment.FallbackFragment;
import com.qualaria.playmusic.fragment.HistoryFragment;
import com.qualaria.playmusic.fragment.LibraryFragment;
import com.qualaria.playmusic.fragment.MainFragment;
import com.qualaria.playmusic.fragment.PlayerFragment;
import com.qualaria.playmusic.fragment.YouTubeFragment;
import com.qualaria.playmusic.gui.TabPagerAdapter2;
import com.qualaria.playmusic.gui.gadget.DraggablePanel;
import com.qualaria.playmusic.gui.gadget.PanelListener;
import com.qualaria.playmusic.gui.grid.view.GridHost.GridFragment;
import com.qualaria.playmusic.gui.menu.MenuItemEntry;
import com.qualaria.playmusic.gui.tabpager.PagerSlidingTab;
import com.qualaria.playmusic.log.Logger;
import com.qualaria.playmusic.helper.NetworkChecker;
import com.qualaria.playmusic.model.CurrentUser;
import com.qualaria.playmusic.model.PlaylistEntry;
import com.qualaria.playmusic.musicplayer.MusicService;
import com.qualaria.playmusic.newbroad.CallbackReceiver;
import com.qualaria.playmusic.newbroad.DisplayAdsListener;
import com.qualaria.playmusic.newbroad.DisplayAdsReceiver;
import com.qualaria.playmusic.newbroad.FullScreenReceiver;
import com.qualaria.playmusic.newbroad.HelpReceiver;
import com.qualaria.playmusic.newbroad.PlayingReceiver;
import com.qualaria.playmusic.search.EighthTabFragmentFactory;
import com.qualaria.playmusic.search.EleventhTabFragmentFactory;
import com.qualaria.playmusic.search.FifthTabFragmentFactory;
import com.qualaria.playmusic.search.FirstTabFragmentFactory;
import com.qualaria.playmusic.search.FourthTabFragmentFactory;
import com.qualaria.playmusic.search.NinthTabFragmentFactory;
import com.qualaria.playmusic.search.PlaylistTabFragmentFactory;
import com.qualaria.playmusic.search.SearchFragment;
import com.qualaria.playmusic.search.SecondTabFragmentFactory;
import com.qualaria.playmusic.search.SeventhTabFragmentFactory;
import com.qualaria.playmusic.search.TenthTabFragmentFactory;
import com.qualaria.playmusic.search.ThirdTabFragmentFactory;
import com.qualaria.playmusic.servicepro.BgService;
import com.qualaria.playmusic.util.Analytics;
import com.qualaria.playmusic.util.AppUtils;
import com.qualaria.playmusic.util.MessageHelper;
import com.qualaria.playmusic.util.MusicServiceHolder;
import com.qualaria.playmusic.util.PrefsHelper;
import com.qualaria.playmusic.util.SongFetchListener;
import com.qualaria.playmusic.util.SongFetcher;
import com.qualaria.playmusic.util.SongParser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Acts as its own ServiceConnection for BgService. Inherits from MainState the fields it uses but
 * does not declare, such as context, actionBar, searchView, suggestionAdapter, userProfile,
 * appLink and currentItems.
 */
public class MainActivity extends MainState implements ServiceConnection {
    private PagerSlidingTab tabs;
    private ViewPager viewPager;
    /**
     * Built in setupViews; recreateTab hands page rebuilds to it.
     */
    private TabPagerAdapter2 pagerAdapter;
    /**
     * Assigned only in setupPanel, which runs inside the successful fetch callback. Methods that
     * show, size or minimize the panel expect it to be set by then.
     */
    private DraggablePanel draggablePanel;
    private LinearLayout nowPlayingLayout;
    /**
     * Navigation Drawer Variables
     */
    DrawerLayout drawerLayout;
    /**
     * The drawer's list; selectDrawerItem and showPage mark the chosen row checked and close the
     * drawer around it.
     */
    ListView drawerList;
    /**
     * Last title passed to setTitle, kept as given before it is turned into a String for
     * updateTitle.
     */
    private CharSequence titleText;
    /**
     * Set in onCreateOptionsMenu. toggleAutoCache updates its check mark, so the toggle relies on
     * the menu having been created.
     */
    private MenuItem autoCacheMenuItem;
    private Drawable background = null;
    private int tabColor = 0xff666666;
    /**
     * Read by youtubeRegionListener to decide whether the current page is a playlist page that
     * must be reloaded.
     */
    private int currentPage = 1;
    private FragmentManager fragmentManager;
    /**
     * Service Connections
     */
    boolean isBound;
    private final Handler handler = new Handler();
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. unbindBgService skips
     * the deregister message while it is null.
     */
    private Messenger serviceMessenger = null;
    /**
     * Given to the service as replyTo on register and deregister. Its handler is created with the
     * activity, on the main thread, so service replies are handled on the main looper.
     */
    private final Messenger replyMessenger = new Messenger(new ServiceMessageHandler());
    /**
     * Each of the five receivers is registered in onCreate and unregistered in onDestroy.
     */
    private DisplayAdsReceiver displayAdsReceiver;
    private HelpReceiver helpReceiver;
    private PlayingReceiver playingReceiver;
    private FullScreenReceiver fullScreenReceiver;
    private CallbackReceiver callbackReceiver;
    /**
     * The same object must be passed to bindService and unbindService for the unbind to match the
     * binding.
     */
    private ServiceConnection serviceConnection = this;
    /**
     * Drawer rows in the order setupNavigation appends them. A row's index is the position that
     * selectDrawerItem receives, so inserting a row shifts every later case.
     */
    ArrayList<MenuItemEntry> menuItems = new ArrayList<>();
    /**
     * Static, so it outlives the activity instance. panelListener and handleBackPress keep it in
     * step with the panel, and Back uses it to choose between minimizing the panel and the exit
     * dialog.
     */
    public static boolean isPanelMaximized = false;

    // Fragment
    public Fragment mainFragment = new MainFragment();
    /**
     * These static pages are built once, when the class loads, and the same instances are reused
     * each time the drawer picks them. Drawer rows map to them as follows: 1 first, 2 second, 3
     * third, 4 fourth, 5 fifth, 7 seventh, 8 eleventh, 9 ninth, 10 tenth, 11 eighth, 13 fallback
     * and 14 grid.
     */
    public static BaseFragment firstTabFragment = FirstTabFragmentFactory.create(2);
    public static BaseFragment secondTabFragment = SecondTabFragmentFactory.create(7);
    public static BaseFragment fourthTabFragment = FourthTabFragmentFactory.create(14);
    public static BaseFragment fifthTabFragment = FifthTabFragmentFactory.create(26);
    public static BaseFragment thirdTabFragment = ThirdTabFragmentFactory.create(18);
    public static BaseFragment eleventhTabFragment = EleventhTabFragmentFactory.create(11);
    public static BaseFragment seventhTabFragment = SeventhTabFragmentFactory.create(20);
    public static BaseFragment ninthTabFragment = NinthTabFragmentFactory.create(25);
    public static BaseFragment tenthTabFragment = TenthTabFragmentFactory.create(15);
    public static BaseFragment eighthTabFragment = EighthTabFragmentFactory.create();
    public static BaseFragment fallbackFragment = new FallbackFragment();
    public static BaseFragment gridFragment = new GridFragment();
    /**
     * Replaced with a new instance by showPage each time a playlist page is opened, so it holds
     * the last playlist shown.
     */
    public static BaseFragment playlistFragment = PlaylistTabFragmentFactory.create(13, 1);
    private boolean hasSavedState = false;
    /**
     * Empty until setupSongs runs. While it is empty, the playlist range in showPage and
     * youtubeRegionListener has no positions, because 6 <= pos < 6 is never true.
     */
    private ArrayList<PlaylistEntry> playlistEntries = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
        com.google.b.a.a.l.a((Context) this).a(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Keeps isPanelMaximized and the data views in step with the panel. Min and max each set the
     * flag and then send the matching broadcast. Closing the panel to either side sends the stop
     * broadcast through stopYoutube.
     */
    PanelListener panelListener = new PanelListener() {

        @Override
        public void onMinimized() {
            MainActivity.isPanelMaximized = false;
            sendDataBroadcast("com.qualaria.playmusic.broadcast.DATA_VIEW_MINIMIZE");
        }

        @Override
        public void onMaximized() {
            MainActivity.isPanelMaximized = true;
            sendDataBroadcast("com.qualaria.playmusic.broadcast.DATA_VIEW_MAXIMIZE");
        }

        @Override
        public void onClosedToLeft() {
            stopYoutube();
        }

        @Override
        public void onClosedToRight() {
            stopYoutube();
        }
    };

    /**
     * Order matters here. The layout must be set before setupViews looks up views, and the network
     * check decides whether the fetch callback, and with it the drawer and panel, will ever run in
     * this instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m7w3__vd_bjtd5h9r2f_d01evz_fp4qxy25hgzv1v);

        // Log the hashes of the signing keys
        try {
            // The package name is read from a string resource. Each signature is hashed with SHA-1
            // and logged as Base64. A missing package or digest is caught and ignored, so startup
            // goes on.
            Signature[] signatures = getPackageManager().getPackageInfo(
                    getString(R.string.k_kfbln284cktzcfi8mlk1i8daqq2b7kvwjolc7p1),
                    PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
        // When the action bar is turned off in AppConfig, it is still fetched and hidden rather
        // than left shown.
        if (AppConfig.actionBarEnabled) {
            setupActionBar();
        } else {
            actionBar = getSupportActionBar();
            actionBar.hide();
        }

        // Setup views
        setupViews();

        fragmentManager = context.getSupportFragmentManager();


        // check internet connection, if connected, fetch songs
        if (NetworkChecker.isOnline(context)) {
            // Fetch songs
            fetchSongs(savedInstanceState);
        } else {
            // Offline start: no fetch is made, so playlistEntries stays empty and the drawer and
            // panel stay unset until the activity is created again.
            showErrorState();
        }

        // Setup analytics
        initAnalytics(savedInstanceState);

        // Setup Broadcast Receiver
        displayAdsReceiver = new DisplayAdsReceiver(new DisplayAdsListener() {
            @Override
            public void onAdsReceived(String action) {
                PrefsHelper.getInstance(context).refresh();
            }
        });
        // Resizes the panel's top view; see handleFullScreenBroadcast for how the action picks the
        // size.
        fullScreenReceiver = new FullScreenReceiver(new DisplayAdsListener() {
            @Override
            public void onAdsReceived(String action) {
                handleFullScreenBroadcast(action);
            }
        });
        // Opens appLink only while AppConstants.showHelpEnabled is set. appLink gets its parsed
        // value in the fetch callback.
        helpReceiver = new HelpReceiver(new DisplayAdsListener() {
            @Override
            public void onAdsReceived(String action) {
                if (AppConstants.showHelpEnabled) {
                    AppUtils.openUrl(context, appLink);
                }
            }
        });

        playingReceiver = new PlayingReceiver(new DisplayAdsListener() {
            @Override
            public void onAdsReceived(String action) {
                // handleYoutubeBroadcast calls equals on the action in its non-service branch, so
                // a null action is dropped here.
                if (action != null) {
                    handleYoutubeBroadcast(action);
                }
            }
        });
        callbackReceiver = new CallbackReceiver(new DisplayAdsListener() {
            @Override
            public void onAdsReceived(String action) {
                handleYoutubeBroadcast(action);
            }
        });
        // Registers all five receivers against their action filters. If any registration throws,
        // all five are unregistered and registered again. If that also throws, only a toast is
        // shown, and the activity keeps running.
        if (context != null) {
            try {
                context.registerReceiver(playingReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
                context.registerReceiver(displayAdsReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_DISPLAY_ADS"));
                context.registerReceiver(helpReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_DISPLAY_HELP_US"));
                context.registerReceiver(fullScreenReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_FULL_SCREEN"));
                context.registerReceiver(callbackReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING"));
            } catch (Exception e) {
                try {
                    context.unregisterReceiver(playingReceiver);
                    context.unregisterReceiver(displayAdsReceiver);
                    context.unregisterReceiver(helpReceiver);
                    context.unregisterReceiver(fullScreenReceiver);
                    context.unregisterReceiver(callbackReceiver);
                    // re-register
                    context.registerReceiver(playingReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
                    context.registerReceiver(displayAdsReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_DISPLAY_ADS"));
                    context.registerReceiver(helpReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_DISPLAY_HELP_US"));
                    context.registerReceiver(fullScreenReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_FULL_SCREEN"));
                    context.registerReceiver(callbackReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING"));
                } catch (Exception e2) {
                    MessageHelper.showToast(context, "UnregisterReceiver fail");
                }

            }
        }

    }

    /**
     * Needs the content view in place, since every view here is found by id.
     */
    private void setupViews() {
        tabs = (PagerSlidingTab) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Pages within this distance of the current one stay created, so their fragment views
        // survive swipes.
        viewPager.setOffscreenPageLimit(AppConstants.offscreenLimit);

        // Converts 4dp to pixels for the gap between pages; for example, at density 2.0 the margin
        // is 8 px.
        int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabs.setViewPager(viewPager);
        tabs.setIndicatorColorResource(R.color.color_tab_pager);
        // A tab tap shows the pages again, under the app's title, in place of a drawer screen
        tabs.setOnTabClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.content_frame).setVisibility(View.GONE);
                setTitle(getString(R.string.app_name));
            }
        });
        nowPlayingLayout = (LinearLayout) findViewById(R.id.nowplaying);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
    }

    /**
     * Fills the drawer with the rows selectDrawerItem handles; rows 0, 6 and 12 are headers.
     */
    private void setupNavigation() {
        // The region name is formatted into the five library rows, positions 7 to 11, so changing
        // the region does not retitle rows built earlier.
        String name = MusicServiceHolder.getInstance(context).getRegion().getName();
        menuItems.add(new MenuItemEntry(getString(R.string.activity_menu_header_browse), true));
        menuItems.add(new MenuItemEntry(getString(R.string.cdlam7bvqsttcadeprcsooy0xt7bqfs7wfxby_ijr), false));
        menuItems.add(new MenuItemEntry(getString(R.string.ae5buijingkevaus97kttp_luivnp0zfz1mejhpkb), false));
        menuItems.add(new MenuItemEntry(getString(R.string.cfs1f8be9w_8aazquykrkoqepvhydi5dm7tqtv1wn), false));
        menuItems.add(new MenuItemEntry(getString(R.string.ngnesyb6t_rnp3cxiirdyw6uf3kd2o402iislmvo5), false));
        menuItems.add(new MenuItemEntry(getString(R.string.liu9tq8e_3wg72ifwxqg9ev_mj6gl5073yizn8t0_), false));
        menuItems.add(new MenuItemEntry(getString(R.string.activity_menu_header_library), true));
        menuItems.add(new MenuItemEntry(getString(R.string.efueawihsdzsrtogiq16xyel8g9t60i_t7fy48fu9, name), false));
        menuItems.add(new MenuItemEntry(getString(R.string.jrwv7e229wk8vzy171q0hfpwmo88nwne193zrpp8z, name), false));
        menuItems.add(new MenuItemEntry(getString(R.string.uz9cuhis_atba823oroojh4fr3h11ptt_vik0bi2r, name), false));
        menuItems.add(new MenuItemEntry(getString(R.string.genft8af4jq2qkrisctft5w51elycx0mftw3sxisf, name), false));
        menuItems.add(new MenuItemEntry(getString(R.string.bijpztpvv3_uz9z5cj5u4lo4whyhcva_dl_jqcwh6, name), false));
        menuItems.add(new MenuItemEntry(getString(R.string.activity_menu_header_more), true));
        menuItems.add(new MenuItemEntry(getString(R.string.qayuy5zyutbu1e_llirttbvloxj6c2jwn_p5cl26e), false));
        menuItems.add(new MenuItemEntry(getString(R.string.f6g2wfjo587gfse6kzsqatsk_gouns_l79pgi5ck2), false));
        // Clicks on rows go to drawerItemListener and then to selectDrawerItem with the row index.
        AppUtils.showMenuList(context, menuItems, drawerItemListener);
        drawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * The YouTube player on top, the song player below; the panel stays hidden until
     * showYoutubePanel.
     */
    private void setupPanel() {
        draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
        // The manager is given before the two fragments are set, and initializeView comes last,
        // once both fragments and the listener are in place.
        draggablePanel.setFragmentManager(getSupportFragmentManager());
        draggablePanel.setTopFragment(new YouTubeFragment());
        draggablePanel.setBottomFragment(new PlayerFragment());
        draggablePanel.setPanelListener(panelListener);
        draggablePanel.initializeView();
    }

    /**
     * Reads the playlists and the other apps from the fetched songs JSON.
     */
    private void setupSongs() {
        // Reads back the JSON the fetch callback stored in MusicServiceHolder just before calling
        // this method.
        String json = MusicServiceHolder.getInstance(context).getSongJson();
        // Replaces the playlist list as a whole; its size sets where playlist positions end in
        // showPage.
        playlistEntries = SongParser.parsePlaylists(json);
        // Filled in place: the search page shown before the songs came holds this list
        MainState.moreApps.clear();
        MainState.moreApps.addAll(SongParser.parseApps(json));
        // Refreshes only when the playlist page is a SearchFragment and already has a view;
        // otherwise there is no view on screen to update.
        if (AppConstants.showMoreApps && TabPagerAdapter2.playlistFragment instanceof SearchFragment
                && TabPagerAdapter2.playlistFragment.getView() != null) {
            ((SearchFragment) TabPagerAdapter2.playlistFragment).refreshMoreApps();
        }
    }

    private void setupPlayer() {
        MusicService.updateNowPlaying(this);
    }

    /**
     * Builds the SearchView in code and attaches it as the search item's action view, wiring
     * query, suggestion and adapter handling. The auto-cache check mark copies
     * AppConstants.autoCacheEnabled, which initAnalytics loads. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnSuggestionListener(suggestionListener);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        menu.findItem(R.id.actionSearch).setActionView(searchView);
        autoCacheMenuItem = menu.findItem(R.id.actionAutoCachePlaying);
        autoCacheMenuItem.setChecked(AppConstants.autoCacheEnabled);
        return true;
    }

    /**
     * Sends the stop broadcast, then sets the running preference from AppConstants.appVisible.
     */
    private void stopYoutube() {
        sendYoutubeBroadcast("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_STOP");
        PrefsHelper.getInstance(context).setRunning(AppConstants.appVisible);
    }


    /**
     * Runs the connection check, analytics and screen tracking, then loads the preferences.
     * Loading comes before the service and ad steps that read settings. The savedInstanceState
     * argument is not read.
     */
    private void initAnalytics(final Bundle savedInstanceState) {
        NetworkChecker.checkConnection(context);
        new Analytics(getApplicationContext()).start();
        Analytics.setup(context);
        // Send tracking
        Analytics.trackScreen("Main Screen_PLAYMUSIC");

        // Load configurations
        PrefsHelper.getInstance(context).load();

        // Bind to the background service if it is already running
        checkServiceRunning();

        // Always starts and binds BgService, with its countdown reset, even when
        // checkServiceRunning has already bound to it.
        startBgService();

        // Refresh ads
        if (AppConstants.adsEnabled && AppConstants.appVisible) {
            // Ads are refreshed only when both adsEnabled and appVisible are true; the fetch
            // callback repeats the same check after the songs load.
            PrefsHelper.getInstance(context).refresh();
        }

        // Read after the preferences load; onCreateOptionsMenu shows this value as the auto-cache
        // check mark.
        AppConstants.autoCacheEnabled = MusicServiceHolder.getInstance(context).getAutoCache();

    }

    /**
     * The Bundle argument is not used. All setup that depends on songs happens in the success
     * callback.
     */
    protected void fetchSongs(Bundle savedInstanceState) {
        SongFetcher.fetch(context, new SongFetchListener() {

            @Override
            public void onSongsJsonFetched(String jsonData) {
                // The source id and the JSON are stored in the holder first, because setupSongs
                // reads the JSON back from there. setupPlayer, setupSongs, setupNavigation and
                // setupPanel then run in that order.
                MusicServiceHolder.getInstance(context).setSourceId(MainState.defaultSource);
                MusicServiceHolder.getInstance(context).setSongJson(jsonData);
                // appLink becomes the link used by the help receiver and the other-apps menu item.
                appLink = SongParser.parse(jsonData);
                setupPlayer();
                setupSongs();
                setupNavigation();
                setupPanel();

                if (AppConstants.adsEnabled && AppConstants.appVisible) {
                    PrefsHelper.getInstance(context).refresh();
                }
            }

            @Override
            public void onSongsFetchFailed(int error) {
                // Something is not right, show the error state
                showErrorState();
            }
        });
    }

    /**
     * Refreshes now-playing and clears the paused flag that checkForAds reads, then records
     * visibility in the preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MusicService.updateNowPlaying(this);
        // Flag for service executing
        PlayerFlags.isPaused = false;
        PrefsHelper.getInstance(context).setVisible(AppConstants.appVisible);
    }

    @Override
    protected void onPause() {
        // Flag for service executing
        super.onPause();
        // Set after super.onPause; while it is true, checkForAds sets appVisible instead of the
        // running preference.
        PlayerFlags.isPaused = true;
    }

    /**
     * Unregisters every receiver and unbinds from BgService before super.onDestroy. The service
     * itself is not stopped here.
     */
    @Override
    protected void onDestroy() {
        if (context != null) {
            context.unregisterReceiver(displayAdsReceiver);
        }
        if (context != null && helpReceiver != null) {
            context.unregisterReceiver(helpReceiver);
        }
        if (context != null && playingReceiver != null) {
            context.unregisterReceiver(playingReceiver);
        }
        if (context != null && fullScreenReceiver != null) {
            context.unregisterReceiver(fullScreenReceiver);
        }
        if (context != null && callbackReceiver != null) {
            context.unregisterReceiver(callbackReceiver);
        }
        unbindBgService();
        super.onDestroy();
    }

    /**
     * With the music service on, any action just refreshes now-playing. Otherwise only the play
     * action opens the panel, and other actions are ignored.
     */
    private void handleYoutubeBroadcast(String action) {
        if (AppConfig.useMusicService) {
            MusicService.updateNowPlaying(this);
        } else {
            // Youtube flow
            if (action.equals("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_PLAY")) {
                showYoutubePanel();
            }
        }
    }

    /**
     * Makes the panel visible before maximizing it, since it starts hidden after setupPanel.
     */
    private void showYoutubePanel() {
        draggablePanel.setVisibility(View.VISIBLE);
        draggablePanel.maximize();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does not call super; the title goes only through updateTitle. A null title would fail at
     * toString, so callers pass the text of a string resource or a playlist name.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText = title;
        updateTitle(titleText.toString());
    }

    /**
     * Home toggles the drawer. Each case then falls through to super, and its result is returned,
     * even for items handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    drawerLayout.closeDrawer(drawerList);
                } else {
                    drawerLayout.openDrawer(drawerList);
                }
                break;
            case R.id.actionSelectNationTop:
                showNationDialog(regionListener);
                break;
            case R.id.actionSettings:
                launchActivity(context, SettingsActivity.class);
                break;
            case R.id.actionFeedBack:
                sendFeedback();
                break;
            case R.id.actionRate:
                rateApp();
                break;
            case R.id.actionSleepTime:
                showSleepTimer();
                break;
            case R.id.actionOtherApp:
                AppUtils.openUrl(context, appLink);
                break;
            case R.id.actionShare:
                shareText(getString(R.string.fjelnuju3maeg77cnmzo1h1xb0617eahxadknxquf), getString(R.string.ckerrbypuuw6t6of_epffbzngz2hse27h9glxay3h));
                break;
            case R.id.actionAutoCachePlaying:
                toggleAutoCache();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a drawer row to a titled fragment in the content frame and records it as currentPage.
     * Headers 0, 6 and 12, and any unknown position, leave the transaction empty, yet the row is
     * still checked and the drawer closed. For example, position 8 sets
     * HistoryFragment.libraryType to 11, titles the page with the region name and shows
     * eleventhTabFragment.
     */
    private void selectDrawerItem(int position) {
        this.currentPage = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Read once here; only the library rows 7 to 11 use its name.
        CurrentUser user = MusicServiceHolder.getInstance(context).getRegion();
        switch (position) {
            case 1:
                setTitle(getString(R.string.cdlam7bvqsttcadeprcsooy0xt7bqfs7wfxby_ijr));
                transaction.replace(R.id.content_frame, firstTabFragment);
                break;
            case 2:
                setTitle(getString(R.string.ae5buijingkevaus97kttp_luivnp0zfz1mejhpkb));
                transaction.replace(R.id.content_frame, secondTabFragment);
                break;
            case 3:
                setTitle(getString(R.string.cfs1f8be9w_8aazquykrkoqepvhydi5dm7tqtv1wn));
                transaction.replace(R.id.content_frame, thirdTabFragment);
                break;
            case 4:
                setTitle(getString(R.string.ngnesyb6t_rnp3cxiirdyw6uf3kd2o402iislmvo5));
                transaction.replace(R.id.content_frame, fourthTabFragment);
                break;
            case 5:
                setTitle(getString(R.string.liu9tq8e_3wg72ifwxqg9ev_mj6gl5073yizn8t0_));
                transaction.replace(R.id.content_frame, fifthTabFragment);
                break;
            case 7:
                setTitle(getString(R.string.efueawihsdzsrtogiq16xyel8g9t60i_t7fy48fu9, user.getName()));
                transaction.replace(R.id.content_frame, seventhTabFragment);
                break;
            case 8:
                this.currentPage = 8;
                setTitle(getString(R.string.jrwv7e229wk8vzy171q0hfpwmo88nwne193zrpp8z, user.getName()));
                HistoryFragment.libraryType = 11;
                transaction.replace(R.id.content_frame, eleventhTabFragment);
                break;
            case 9:
                this.currentPage = 9;
                setTitle(getString(R.string.uz9cuhis_atba823oroojh4fr3h11ptt_vik0bi2r, user.getName()));
                // Rows 9, 10 and 11 each set the static LibraryFragment.listType to their own
                // value before the commit, so the field holds whichever row was picked last.
                LibraryFragment.listType = 25;
                transaction.replace(R.id.content_frame, ninthTabFragment);
                break;
            case 10:
                this.currentPage = 10;
                setTitle(getString(R.string.genft8af4jq2qkrisctft5w51elycx0mftw3sxisf, user.getName()));
                LibraryFragment.listType = 16;
                transaction.replace(R.id.content_frame, tenthTabFragment);
                break;
            case 11:
                this.currentPage = 11;
                setTitle(getString(R.string.bijpztpvv3_uz9z5cj5u4lo4whyhcva_dl_jqcwh6, user.getName()));
                LibraryFragment.listType = 33;
                transaction.replace(R.id.content_frame, eighthTabFragment);
                break;
            case 13:
                setTitle(getString(R.string.qayuy5zyutbu1e_llirttbvloxj6c2jwn_p5cl26e));
                transaction.replace(R.id.content_frame, fallbackFragment);
                break;
            case 14:
                setTitle(getString(R.string.f6g2wfjo587gfse6kzsqatsk_gouns_l79pgi5ck2));
                transaction.replace(R.id.content_frame, gridFragment);
                break;
            default:
                break;
        }
        // The frame is shown only when a fragment was queued. A tab click hides it again, bringing
        // the pager back.
        if (!transaction.isEmpty()) {
            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        }
        transaction.commit();
        drawerList.setItemChecked(position, true);
        drawerList.setSelected(true);
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Rebuilds the content page for a position; it is only called from youtubeRegionListener, and
     * only for positions in the playlist range. Positions 1 to 4 get fixed pages, and 0 and 5
     * queue nothing. Position p from 6 up to 6 + size - 1 shows playlist p - 6. Anything higher
     * shows the fallback.
     */
    private void showPage(int pos) {

        this.currentPage = pos;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (pos < 6) {
            if (pos == 1) {
                setTitle(getString(R.string.cdlam7bvqsttcadeprcsooy0xt7bqfs7wfxby_ijr));
                transaction.replace(R.id.content_frame, firstTabFragment);
            } else if (pos == 2) {
                setTitle(getString(R.string.ae5buijingkevaus97kttp_luivnp0zfz1mejhpkb));
                transaction.replace(R.id.content_frame, secondTabFragment);
            } else if (pos == 3) {
                setTitle(getString(R.string.ksssopi8xh6mu_6zg9hm0_2cgh_1j9lxv8hpbcqz9));
                transaction.replace(R.id.content_frame, thirdTabFragment);
            } else if (pos == 4) {
                setTitle(getString(R.string.ngnesyb6t_rnp3cxiirdyw6uf3kd2o402iislmvo5));
                transaction.replace(R.id.content_frame, fourthTabFragment);
            }
        } else if (pos >= 6 && pos < playlistEntries.size() + 6) {
            // For example, with 3 entries, pos 7 picks entry 1 and pos 9 falls through to the
            // fallback branch.
            PlaylistEntry entry = playlistEntries.get(pos - 6);
            setTitle(entry.getName());
            // A new fragment is built for each call. The entry id must be a numeric string, or
            // Integer.valueOf throws NumberFormatException.
            playlistFragment = PlaylistTabFragmentFactory.create(13, Integer.valueOf(entry.getId()));
            transaction.replace(R.id.content_frame, playlistFragment);
        } else if (pos >= playlistEntries.size() + 6) {
            setTitle(getString(R.string.qayuy5zyutbu1e_llirttbvloxj6c2jwn_p5cl26e));
            transaction.replace(R.id.content_frame, fallbackFragment);
        }
        if (!transaction.isEmpty()) {
            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        }
        transaction.commit();
        drawerList.setItemChecked(pos, true);
        drawerList.setSelected(true);
        drawerLayout.closeDrawer(drawerList);

    }

    /**
     * Rebuilds currentItems before showing the list, because regionListener treats the tapped
     * row's tag as an index into currentItems.
     */
    private DialogInterface.OnClickListener regionDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            currentItems = buildRegionChoices();
            AppUtils.showListDialog(context, getString(R.string.x3hvjn0lslz5wuozf82cfjte9hedh74i28rrg4had), currentItems, regionListener);
        }
    };
    private DialogInterface.OnClickListener resetHistoryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            AppUtils.dismissDialog();
            openRecentSongs();
        }
    };
    /**
     * Same as resetHistoryListener, but first turns the ads and help flags back on in
     * MusicServiceHolder.
     */
    private DialogInterface.OnClickListener resetAllHistoryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            MusicServiceHolder.getInstance(context).setShowAds(true);
            MusicServiceHolder.getInstance(context).setShowHelp(true);
            AppUtils.dismissDialog();
            openRecentSongs();
        }
    };
    /**
     * Fills currentItems with the YouTube region choices, which youtubeRegionListener then indexes
     * by the row tag.
     */
    private DialogInterface.OnClickListener youtubeRegionDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            currentItems = buildYoutubeRegionChoices();
            AppUtils.showListDialog(context, getString(R.string.qpvqb59jise79bxfrbek7g92864grenb41ugdmsm8), currentItems, youtubeRegionListener);
        }
    };
    private DialogInterface.OnClickListener resetTopListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            AppUtils.dismissDialog();
            openTopSongs();
        }
    };
    /**
     * Turns the help and ads flags back on before opening the top songs, like
     * resetAllHistoryListener does for recent songs.
     */
    private DialogInterface.OnClickListener resetAllTopListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            MusicServiceHolder.getInstance(context).setShowHelp(true);
            MusicServiceHolder.getInstance(context).setShowAds(true);
            AppUtils.dismissDialog();
            openTopSongs();
        }
    };

    /**
     * Used by both the region dialog and the nation menu item. The row tag is an index into
     * currentItems, so currentItems must be the list the dialog was built from. It clears the old
     * selection, marks and stores the chosen region, and picks the checked flag and toast by
     * whether the region is the device's country. It then turns ads back on and shows a long
     * toast.
     */
    private View.OnClickListener regionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            AppUtils.dismissDialog();
            AppUtils.resetState();
            clearSelection();
            currentItems.get(position).setSelected(true);
            MusicServiceHolder.getInstance(context).setRegion(currentItems.get(position));
            if (isDeviceCountry(currentItems.get(position).getId())) {
                MusicServiceHolder.getInstance(context).setCheckedFlag(true);
                MessageHelper.showToast(context, R.string.z48ft38o4oo51ouq0iis3c66d3xkeppdtx87p5zlc);
            } else {
                MusicServiceHolder.getInstance(context).setCheckedFlag(false);
                MessageHelper.showToast(context, R.string.vgmq25r2e494w05dfkc7yoqroop4w6vevn6l0lzdw);
            }
            MusicServiceHolder.getInstance(context).setShowAds(true);
            MessageHelper.showLongToast(context, R.string.ouc1xgd5o3la4x1hdx_tzkv0li__5i4aps_bjusw1);

        }
    };
    /**
     * Direct Listeners
     */

    private View.OnClickListener youtubeRegionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            AppUtils.dismissDialog();
            AppUtils.resetState();
            clearSelection();
            currentItems.get(position).setSelected(true);
            MusicServiceHolder.getInstance(context).setRegionYoutube(currentItems.get(position));
            MusicServiceHolder.getInstance(context).setShowHelp(true);
            if (currentPage >= 6 && currentPage < playlistEntries.size() + 6) {
                showPage(currentPage);
            }

        }
    };

    /**
     * Sends the tapped row index to selectDrawerItem unchanged, so row order and switch cases must
     * agree.
     */
    private AdapterView.OnItemClickListener drawerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectDrawerItem(position);
        }
    };

    /**
     * Drawer Listener
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        public void onDrawerOpened(View drawerView) {

        }

        public void onDrawerClosed(View view) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {
            AppUtils.showMenuList(context, menuItems, new DrawerItemClickListener());
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            AppUtils.showMenuList(context, menuItems, new DrawerItemClickListener());
        }

    };

    /**
     * Search support
     */
    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            saveSearch(query);
            collapseSearch();
            checkForAds();
            return true;
        }

        // Filters the suggestions as the user types; returning false leaves the SearchView's own
        // handling in place.
        @Override
        public boolean onQueryTextChange(String newText) {
            filterSuggestions(newText);
            return false;
        }
    };

    SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            return false;
        }

        // Reads the first text column of the tapped suggestion's cursor row and sets it as the
        // query with submit true, which sends it through onQueryTextSubmit.
        @Override
        public boolean onSuggestionClick(int position) {
            Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
            String txt = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            searchView.setQuery(txt, true);
            return true;
        }
    };


    /**
     * Opens a store listing for the string resource that onCreate also uses as the package name.
     * When the profile's display name is not empty, that name is used instead.
     */
    private DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String link = context.getString(R.string.k_kfbln284cktzcfi8mlk1i8daqq2b7kvwjolc7p1);
            if (userProfile.getDisplayName().length() > 0) {
                link = userProfile.getDisplayName();
            }
            openStoreListing(link);
        }

    };
    /**
     * In the free version, clears the preferences and finishes normally. Otherwise it runs
     * prepareExit and then kills its own process, so System.exit is reached only if killProcess
     * returns.
     */
    private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Exit
            if (AppConstants.isFreeVersion) {

                PrefsHelper.getInstance(context).clear();
                finish();
            } else {
                prepareExit();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }

    };
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismiss
            AppUtils.dismissDialog();
        }

    };

    /**
     * Wraps the binder in a Messenger and sends message 1 with replyMessenger as replyTo;
     * unbindBgService later sends message 2 the same way. A RemoteException while sending is
     * ignored.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceMessenger = new Messenger(service);

        try {
            Message message = Message.obtain(null, 1);
            message.replyTo = replyMessenger;
            serviceMessenger.send(message);
        } catch (RemoteException e) {
        }
    }

    /**
     * Clearing the messenger makes unbindBgService skip the deregister message for a service that
     * is already gone.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

        serviceMessenger = null;
    }

    /**
     * Runs on the main looper. What 3 passes arg1 to handleServiceMessage, and codes other than 3
     * and 4 go to the base Handler.
     */
    private class ServiceMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Counter sent by the background service
                    handleServiceMessage(msg.arg1);

                    break;
                case 4:
                    msg.getData().getString("str1");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Checks ads when the counter is a multiple of refreshInterval, and stops the service when it
     * is negative but not a multiple. With an interval of 10, counters 20 and 0 check ads, -3
     * stops the service, and -10 checks ads. An interval of 0 would throw ArithmeticException.
     */
    private void handleServiceMessage(int counter) {
        if (counter % AppConstants.refreshInterval == 0) {
            checkForAds();
        } else if (counter < 0) {
            stopBgService();
        }
    }

    /**
     * While the activity is not paused it sets the running preference; while paused it only sets
     * AppConstants.appVisible.
     */
    private void checkForAds() {
        if (!PlayerFlags.isPaused) {
            PrefsHelper.getInstance(context).setRunning(true);
        } else {
            AppConstants.appVisible = true;
        }
    }

    /**
     * Resets BgService.countdown before starting, then binds so the service's messages can reach
     * this activity.
     */
    public void startBgService() {
        BgService.countdown = AppConstants.serviceCountdown;
        context.startService(new Intent(context, BgService.class));
        bindBgService();
        Logger.log("-------Start Service--------");
    }

    /**
     * Unbinds before stopping: a service bound with BIND_AUTO_CREATE keeps running while any
     * binding remains, so stopService alone would not end it.
     */
    public void stopBgService() {
        BgService.countdown = AppConstants.serviceCountdown;
        unbindBgService();
        context.stopService(new Intent(context, BgService.class));
        Logger.log("-------Stop Service--------");
    }

    private void checkServiceRunning() {
        if (BgService.isRunning()) {
            bindBgService();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. isBound is set at once, before
     * onServiceConnected arrives.
     */
    private void bindBgService() {
        context.bindService(new Intent(context, BgService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    /**
     * Sends message 2 first, so the service stops sending to replyMessenger. isBound is cleared
     * before unbinding, so a second call does nothing even if unbindService throws.
     */
    private void unbindBgService() {
        if (isBound) {
            // If I have a service, I deregister myself from that service

            if (serviceMessenger != null) {
                try {
                    Message message = Message.obtain(null, 2);
                    message.replyTo = replyMessenger;
                    serviceMessenger.send(message);
                } catch (RemoteException e) {
                }
            }
            // And then I unbind from the service
            isBound = false;
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Gives the top view the full display height in pixels; for example, a 1080x1920 portrait
     * display gives 1920.
     */
    private void setFullScreenPanel() {
        Display display = context
                .getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        draggablePanel.setTopViewHeight(size.y);
    }

    /**
     * 200dp in pixels; for example, 600 px at density 3.0.
     */
    private void setCollapsedPanel() {
        int collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        draggablePanel.setTopViewHeight(collapsedHeight);
    }

    /**
     * Only the full-screen action enlarges the panel; any other action collapses it.
     */
    private void handleFullScreenBroadcast(String action) {
        if (action.equals("com.qualaria.playmusic.broadcast.DATA_FULL_SCREEN")) {
            setFullScreenPanel();
        } else {
            setCollapsedPanel();
        }
    }

    /**
     * Does not call super, so Back never closes the activity directly; leaving goes through the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Looks up the current pager page by the tag FragmentPagerAdapter gives its pages, for example
     * "android:switcher:" + R.id.pager + ":2" for page 2. If that page is missing, is not a
     * BaseFragment or has no view, Back does nothing. If the page handles Back, it is rebuilt;
     * otherwise a maximized panel is minimized, or else the exit dialog opens. Pages in the
     * content frame are not consulted.
     */
    private void handleBackPress() {
        String tag = "android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof BaseFragment && fragment.getView() != null) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (baseFragment.handleBack()) {
                recreateTab(baseFragment, viewPager.getCurrentItem());
            } else {
                // Check if current panel is maximized
                if (isPanelMaximized) {
                    draggablePanel.minimize();
                    isPanelMaximized = false;
                } else {
                    showExitDialog();
                }
            }
        }
    }

    /**
     * Title and share text come from resources, replaced by the profile's email and photo URL when
     * those are not empty. The dialog gets the exit, share and dismiss listeners.
     */
    private void showExitDialog() {
        String title = getString(R.string.zikr811bjhcoyyusvzi98u74_nt95qymk3cdmi64a);
        String shareText = getString(R.string.jgnnupwoqyhoh9z72_9owkbmluzhblf4ric72ah3f);
        if (userProfile.getEmail().length() > 0) {
            title = userProfile.getEmail();
        }
        if (userProfile.getPhotoUrl().length() > 0) {
            shareText = userProfile.getPhotoUrl();
        }
        AppUtils.showConfirmDialog(context, getString(R.string.q0v4el06ygemunjj8lw_7zhizikguern2a9pkofna), title, true, getString(R.string.hp_wxm8998i3evdhtd_ko95ik23m_0ftp4hf58jt2), shareText, exitListener, shareListener, dismissListener);
    }

    public void recreateTab(BaseFragment fragment, int position) {
        pagerAdapter.recreateFragment(fragment, position);
    }

    /**
     * Flips the in-memory flag and its check mark only. initAnalytics reads the flag back from
     * MusicServiceHolder on the next create.
     */
    private void toggleAutoCache() {
        if (AppConstants.autoCacheEnabled) {
            AppConstants.autoCacheEnabled = false;
        } else {
            AppConstants.autoCacheEnabled = true;
        }
        autoCacheMenuItem.setChecked(AppConstants.autoCacheEnabled);
    }

    /**
     * Opens PlaylistActivity titled with the region name. It differs from openRecentSongs only in
     * the first createBundle argument, the title resource and which region supplies the name.
     */
    private void openTopSongs() {
        Bundle bd = createBundle(11, getString(R.string.jrwv7e229wk8vzy171q0hfpwmo88nwne193zrpp8z, MusicServiceHolder.getInstance(context).getRegion().getName()), "0", 0);
        bd.putInt("type_playlist", 5);
        launchActivityWithBundle(context, PlaylistActivity.class, bd);
    }

    private void openRecentSongs() {
        Bundle bd = createBundle(8, getString(R.string.vw11vrv2s40p4fu72ylo433a_efmeo7l5oj2nitpb, MusicServiceHolder.getInstance(context).getRegionYoutube().getName()), "0", 0);
        bd.putInt("type_playlist", 5);
        launchActivityWithBundle(context, PlaylistActivity.class, bd);
    }

    /**
     * Behaves like drawerItemListener; drawerListener creates a new one on each drawer event.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectDrawerItem(position);
        }
    }

}
