/*
 * Drives the eight-tab main pager and supplies an icon for each page. Tabs 0, 1, 4 and 5 start as
 * a search screen whose SearchSource callback swaps in a result fragment: it removes the search
 * screen from the FragmentManager, stores the result in the tab's static field and calls
 * notifyDataSetChanged. getItemPosition then returns POSITION_NONE for the stale page, and getItem
 * hands back whatever the field now holds. recreateFragment runs the same swap the other way, back
 * to a fresh search screen, while the other four tabs are built anew on every getItem call.
 */
package com.qualaria.playmusic.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.activity.queue.QueueDetailFragment;
import com.qualaria.playmusic.activity.folder.FolderDetailFragment;
import com.qualaria.playmusic.activity.artist.ArtistFragment;
import com.qualaria.playmusic.activity.playlist.PlaylistFragment;
import com.qualaria.playmusic.activity.other.UnusedFragment;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.fragment.SettingsFragment;
import com.qualaria.playmusic.gui.tabpager.PagerSlidingTab;
import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.search.AlbumsFragment;
import com.qualaria.playmusic.search.ArtistListFragment;
import com.qualaria.playmusic.search.FolderFragment;
import com.qualaria.playmusic.fragment.HistoryFragment;
import com.qualaria.playmusic.search.QueueFragment;
import com.qualaria.playmusic.search.SearchFragment;
import com.qualaria.playmusic.search.SimpleAlbumsFragment;
import com.qualaria.playmusic.search.SimpleSongsFragment;
import com.qualaria.playmusic.search.SongsFragment;
import com.qualaria.playmusic.search.UnusedSearchFragment;

public class TabPagerAdapter2 extends FragmentPagerAdapter implements PagerSlidingTab.PageIconProvider {

    /**
     * Public and static, so these fields are shared by every adapter instance in the process and
     * can be reached without an adapter reference.
     */
    public static BaseFragment songsFragment;
    public static BaseFragment albumsFragment;
    public static BaseFragment historyFragment;
    public static BaseFragment folderFragment;
    public static BaseFragment unusedFragment;
    public static BaseFragment artistFragment;
    public static BaseFragment playlistFragment;
    public static BaseFragment queueFragment;
    public static BaseFragment settingsFragment;

    /**
     * Kept for the search callbacks and recreateFragment, which remove pages in their own
     * transactions outside the pager.
     */
    private final FragmentManager fragmentManager;

    private final int[] tabIcons = {
            R.drawable.uau7adt2gw_4r825purw29i96v2052t5zplt2gkpp,
            R.drawable.r3zm1ef08n53mhnl9599bh1787533w2oms26bxutw,
            R.drawable.tw138qmu2lpa5yd0_udbzntnzw7jffp8crya8tsa2,
            R.drawable.kj9cm1e2zl5jekn8sq3cs4wj5z4p2d2nkaso5i7ij,
            R.drawable.ja638rk68eh9820rnue3nk3palh96pqol4pm_2tx4,
            R.drawable.zyj3bbaku320pv8dxgmcfly_szitu5idoz0g4rto3,
            R.drawable.vhvnvqnd172k7wu1alyw7kgh8ddr3va964jop_zae,
            R.drawable.ydr9ggqdt3q6a_h6x5ftzz6vyxx3e1cu7saenor9a};

    private final int[] tabIconsActive = {
            R.drawable.r3zm1ef08n53mhnl9599bh1787533w2oms26bxutw,
            R.drawable.tw138qmu2lpa5yd0_udbzntnzw7jffp8crya8tsa2,
            R.drawable.tf93xm0ys8lh8s_l5a5pkvibdqt390lbqoc50aaqr,
            R.drawable.lm2vx61t49jsuzymy49en_uufspkyf4mhg97avr3k,
            R.drawable.ja638rk68eh9820rnue3nk3palh96pqol4pm_2tx4,
            R.drawable.ll5mv0nwzyheo1ltoqpse775861qxk0zxwv5iax1a,
            R.drawable.zyj3bbaku320pv8dxgmcfly_szitu5idoz0g4rto3,
            R.drawable.vhvnvqnd172k7wu1alyw7kgh8ddr3va964jop_zae,
            R.drawable.ydr9ggqdt3q6a_h6x5ftzz6vyxx3e1cu7saenor9a};

    public TabPagerAdapter2(final FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        // The search screens' callbacks are bound to the adapter that made them, so the adapter of a
        // new activity (the app reopened in the same process) makes its own.
        playlistFragment = artistFragment = folderFragment = queueFragment = null;
    }

    @Override
    public int getCount() {
        // The count follows tabIcons, which has eight entries, so tabs run 0 to 7; a new tab needs
        // an icon here and a case in getItem.
        return tabIcons.length;
    }

    @Override
    public int getPageIcon(int position) {
        // Icons come only from tabIcons, indexed by tab position.
        return tabIcons[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                // Built only while the field is null, so after a search the pager gets the stored
                // result fragment instead of a new search screen.
                if (playlistFragment == null) {
                    playlistFragment = SearchFragment.newInstance(37, new SearchSource() {
                        @Override
                        public void startSearch(String keyword) {
                            // Removing the search screen from the FragmentManager first means
                            // FragmentPagerAdapter can no longer find it by its page tag, so the
                            // pager calls getItem for this tab again instead of reattaching it.
                            fragmentManager.beginTransaction().remove(playlistFragment).commit();
                            playlistFragment = PlaylistFragment.newInstance(38, keyword);
                            playlistFragment.setResultVisible(true);
                            // Makes the pager ask getItemPosition about each page; the old search
                            // screen now gets POSITION_NONE because the field holds a
                            // PlaylistFragment.
                            notifyDataSetChanged();
                        }
                    });
                }
                fragment = playlistFragment;
                break;
            case 1:
                if (artistFragment == null) {
                    // Same swap as tab 0. A search for "rock" stores ArtistFragment.newInstance(2,
                    // "rock"), getItemPosition drops the ArtistListFragment page, and getItem(1)
                    // returns the stored result.
                    artistFragment = ArtistListFragment.newInstance(2, new SearchSource() {
                        @Override
                        public void startSearch(String keyword) {
                            fragmentManager.beginTransaction().remove(artistFragment).commit();
                            artistFragment = ArtistFragment.newInstance(2, keyword);
                            artistFragment.setResultVisible(true);
                            notifyDataSetChanged();
                        }
                    });
                }
                fragment = artistFragment;
                break;

            case 2:
                // The layout flag picks between two songs fragment classes each time this tab is
                // built; the field is overwritten, never reused.
                if (AppConfig.useNewLayout) {
                    songsFragment = SongsFragment.newInstance(22);
                } else {
                    songsFragment = SimpleSongsFragment.newInstance(7);
                }
                fragment = songsFragment;
                break;
            case 3:
                // Rebuilt on each call like tabs 2, 6 and 7; getItemPosition never drops any of
                // these four.
                historyFragment = HistoryFragment.newInstance(20);
                fragment = historyFragment;
                break;
            case 4:
                if (folderFragment == null) {
                    // The folder tab follows the same search-then-detail swap, with
                    // FolderDetailFragment as the result.
                    folderFragment = FolderFragment.newInstance(25, new SearchSource() {
                        @Override
                        public void startSearch(String keyword) {
                            fragmentManager.beginTransaction().remove(folderFragment).commit();
                            folderFragment = FolderDetailFragment.newInstance(25, keyword);
                            folderFragment.setResultVisible(true);
                            notifyDataSetChanged();
                        }
                    });
                }
                fragment = folderFragment;
                break;
            case 5:
                if (queueFragment == null) {
                    // The queue tab follows the same swap, with QueueDetailFragment as the result.
                    queueFragment = new QueueFragment(new SearchSource() {
                        @Override
                        public void startSearch(String keyword) {
                            fragmentManager.beginTransaction().remove(queueFragment).commit();
                            queueFragment = QueueDetailFragment.newInstance(33, keyword);
                            queueFragment.setResultVisible(true);
                            notifyDataSetChanged();
                        }
                    });
                }
                fragment = queueFragment;
                break;
            case 6:
                if (AppConfig.useNewLayout) {
                    albumsFragment = AlbumsFragment.newInstance(27);
                } else {
                    albumsFragment = SimpleAlbumsFragment.newInstance(14);
                }
                fragment = albumsFragment;
                break;
            case 7:
                settingsFragment = new SettingsFragment();
                fragment = settingsFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // A search screen is dropped only once its tab's field holds the matching detail class,
        // that is, after its callback has run; before that it keeps its position.
        boolean dropPage = (object instanceof UnusedSearchFragment && unusedFragment instanceof UnusedFragment)
                || (object instanceof ArtistListFragment && artistFragment instanceof ArtistFragment)
                || (object instanceof FolderFragment && folderFragment instanceof FolderDetailFragment)
                || (object instanceof SearchFragment && playlistFragment instanceof PlaylistFragment)
                || (object instanceof QueueFragment && queueFragment instanceof QueueDetailFragment);

        // Any detail fragment is dropped on every notify, so when recreateFragment replaces it the
        // pager rebuilds the page and getItem returns the new search screen.
        dropPage = dropPage
                || (object instanceof UnusedFragment)
                || (object instanceof ArtistFragment)
                || (object instanceof FolderDetailFragment)
                || (object instanceof PlaylistFragment)
                || (object instanceof QueueDetailFragment);

        // POSITION_NONE makes the pager discard the page and call getItem for it again; every
        // other page keeps its position.
        if (dropPage) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    /**
     * Restores the search screen for positions 0, 1, 4 and 5; any other position does nothing.
     * currentFragment is removed from the FragmentManager before the field gets a new search fragment.
     */
    public void recreateFragment(BaseFragment currentFragment, int position) {
        // Each case repeats the lazy creation in getItem, including the search callback, so the
        // restored search screen can be swapped out again by a later search.
        switch (position) {
            case 0:
                fragmentManager.beginTransaction().remove(currentFragment).commit();
                playlistFragment = SearchFragment.newInstance(37, new SearchSource() {
                    @Override
                    public void startSearch(String keyword) {
                        fragmentManager.beginTransaction().remove(playlistFragment).commit();
                        playlistFragment = PlaylistFragment.newInstance(38, keyword);
                        playlistFragment.setResultVisible(true);
                        notifyDataSetChanged();
                    }
                });
                // Lets getItemPosition drop the old detail page, so the pager asks getItem and
                // receives the new search screen from the field.
                notifyDataSetChanged();
                break;
            case 1:
                fragmentManager.beginTransaction().remove(currentFragment).commit();
                artistFragment = ArtistListFragment.newInstance(2, new SearchSource() {
                    @Override
                    public void startSearch(String keyword) {
                        fragmentManager.beginTransaction().remove(artistFragment).commit();
                        artistFragment = ArtistFragment.newInstance(2, keyword);
                        artistFragment.setResultVisible(true);
                        notifyDataSetChanged();
                    }
                });
                notifyDataSetChanged();
                break;
            case 4:
                fragmentManager.beginTransaction().remove(currentFragment).commit();
                folderFragment = FolderFragment.newInstance(25, new SearchSource() {
                    @Override
                    public void startSearch(String keyword) {
                        fragmentManager.beginTransaction().remove(folderFragment).commit();
                        folderFragment = FolderDetailFragment.newInstance(25, keyword);
                        folderFragment.setResultVisible(true);
                        notifyDataSetChanged();
                    }
                });
                notifyDataSetChanged();
                break;

            case 5:
                fragmentManager.beginTransaction().remove(currentFragment).commit();
                queueFragment = QueueFragment.newInstance(new SearchSource() {
                    @Override
                    public void startSearch(String keyword) {
                        fragmentManager.beginTransaction().remove(queueFragment).commit();
                        queueFragment = QueueDetailFragment.newInstance(33, keyword);
                        queueFragment.setResultVisible(true);
                        notifyDataSetChanged();
                    }
                });
                notifyDataSetChanged();
                break;
        }
    }
}
