package com.qualaria.playmusic.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.listener.DialogCallback;
import com.qualaria.playmusic.model.CurrentUser;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.model.Song2;
import com.qualaria.playmusic.util.AppUtils;
import com.qualaria.playmusic.util.MessageHelper;
import com.qualaria.playmusic.util.SongFetchListener;
import com.qualaria.playmusic.util.SongFetcher;
import com.qualaria.playmusic.util.SongParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the hosting activity, the members the screens share, the song menu and
 * playing a tapped song.
 */
public class BaseFragment extends SherlockFragment {
    protected SherlockFragmentActivity activity;
    protected LayoutInflater layoutInflater;
    protected ViewGroup viewContainer;
    /**
     * Facebook lifecycle helper and callbacks; the callbacks stay null, which the helper accepts.
     */
    protected UiLifecycleHelper uiLifecycleHelper;
    protected Session.StatusCallback sessionCallback;
    protected FacebookDialog.Callback dialogCallback;
    protected SearchView searchView;
    protected SearchView.OnQueryTextListener queryTextListener;
    protected SearchView.OnSuggestionListener suggestionListener;
    /**
     * The song the song menu acts on.
     */
    protected Song selectedSong;
    /**
     * Called with the keyword when a search screen submits a search.
     */
    protected SearchSource searchSource;
    protected ArrayList<CurrentUser> regionChoices;
    protected int selectedPosition;
    protected int resultType;
    protected boolean resultVisible;

    /**
     * Builds the arguments of a new screen: the type code under "typeLibSelected" and, when not
     * null, the keyword under "keyword".
     */
    public static <T extends Fragment> T withArguments(T fragment, int type, String keyword) {
        Bundle args = new Bundle();
        args.putInt("typeLibSelected", type);
        if (keyword != null) {
            args.putString("keyword", keyword);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SherlockFragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Screens kept in static fields are added again to a later activity; the support library
        // would keep the destroyed child fragment manager, so drop it for a fresh one
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when the screen took the back press itself (result screens do, so their tab
     * shows its search screen again).
     */
    public boolean handleBack() {
        return false;
    }

    public void setResultVisible(boolean resultVisible) {
        this.resultVisible = resultVisible;
    }

    protected void addToQueue() {

        if (selectedSong != null) {

            // Queue mode 1 is the one addToQueue uses; addToPlayNext stores 3 instead.
            selectedSong.setQueueMode(1);
            // addSong returning -1L means the song was not added. Any other value counts as
            // success.
            if (PlayerSession.getInstance(activity).addSong(
                    selectedSong) != -1L) {
                MessageHelper
                        .showMessage(
                                activity,
                                R.string.gg3jxsfexfjzampsqow6qmplhxp0gyaa4sl9dlzfs);
            } else {
                MessageHelper
                        .showMessage(
                                activity,
                                R.string.odyh5a63910_t9hcugo8btkznmnssl0_546do3yum);
            }
        }

        // The menu is dismissed even when no song is selected.
        AppUtils.dismissSongMenu();

    }

    protected void addToPlayNext() {

        if (selectedSong != null) {
            selectedSong.setQueueMode(3);
            if (PlayerSession.getInstance(activity).addSong(
                    selectedSong) != -1L) {
                MessageHelper
                        .showMessage(
                                activity,
                                R.string.ryjfvcykeg92l3z3ecp9a61fwti60prrk04teeeje);
            } else {
                MessageHelper.showMessage(
                        activity,
                        R.string.thcaid0lf884lpcxttyo1krshsr_74fwso43ejtnz);
            }
        }

        AppUtils.dismissSongMenu();

    }

    protected void fetchSongDetails() {

        // Assumes a song is selected and its id is not null. An id of "42" requests SONG_INFO_URL
        // + "42".
        String songId = selectedSong.getSongId();
        String url = AppConstants.SONG_INFO_URL + songId;
        // Without a song id, fall back to the song's own link
        if (songId.equalsIgnoreCase("")) {
            url = selectedSong.getUrl();
        }

        SongFetcher.fetch(activity,
                new SongFetchListener() {

                    @Override
                    public void onSongFetched(String json) {
                        Song song = SongParser
                                .parseSong(json);
                        // A parsed song with an empty id is dropped with no message. Otherwise it
                        // is saved at index 0.
                        if (!song.getId().equalsIgnoreCase("")) {
                            song.setIndex(0);
                            long id = PlayerSession
                                    .getInstance(activity).saveSong(
                                            song);
                            // The failure text here is the same one shown when the fetch itself
                            // fails.
                            MessageHelper
                                    .showResult(activity,
                                            id,
                                            activity.getString(R.string.dw3okyuqdycjzcdo5czkk0quqlln588e9zo_ir2_v),
                                            activity.getString(R.string.mth0c0b6o5aafsn3_zitcm7x3826qlhd_w9xg5vl3));
                        }

                    }

                    @Override
                    public void onSongFetchError(int error) {
                        MessageHelper
                                .showError(activity,
                                        activity.getString(R.string.mth0c0b6o5aafsn3_zitcm7x3826qlhd_w9xg5vl3));
                    }
                }, url);

        // The menu closes right after the fetch is started, not from its callbacks.
        AppUtils.dismissSongMenu();

    }

    protected void showConfirmDialog(DialogCallback listener) {
    }

    /**
     * Shows the song menu for selectedSong: add to queue, play next, details.
     */
    protected void showSongMenu() {
        AppUtils.showSongMenu(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        addToQueue();
                        break;
                    case 1:
                        addToPlayNext();
                        break;
                    case 2:
                        fetchSongDetails();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Plays songs from position on: through the play queue and MusicService, or, without the
     * music service, through the YouTube player.
     */
    protected void playSong(List<Song> songs, int position) {
        PlayerFragment.currentSong = Song2.from(songs.get(position));
        if (AppConfig.useMusicService) {
            PlayQueue.songs.clear();
            for (Song song : songs) {
                PlayQueue.songs.add(Song2.from(song));
            }
            playQueued(position);
        } else {
            Intent intent = new Intent("com.qualaria.playmusic.broadcast.ACTION_STATUS_YOUTUBE_PLAYING");
            intent.putExtra("com.qualaria.playmusic.broadcast.VALUE_STATUS_YOUTUBE_PLAYING",
                    "com.qualaria.playmusic.broadcast.DATA_YOUTUBE_PLAY");
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Plays the queue's entry at index through MusicService; the queue stays as it is.
     */
    protected void playQueued(int index) {
        PlayQueue.currentIndex = index;
        activity.startService(new Intent("com.qualaria.playmusic.musicplayer.action.PLAY"));
    }
}
