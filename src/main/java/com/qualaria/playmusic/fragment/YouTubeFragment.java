/*
 * Embeds a YouTubePlayerSupportFragment and drives it from broadcasts. Two receivers registered
 * with each view feed handleYoutubeCommand, for the YouTube playback commands, and
 * handleViewCommand, for the player style. A play asked for before the player is ready is kept in
 * pendingPlay and run from onInitializationSuccess. The player's own callbacks go the other way:
 * the state and playback listeners update the static playerState, broadcast what happened and, on
 * stop, record PlayerFragment.currentSong in SongHistory through a HistoryLoadTask. Fullscreen
 * toggles and orientation changes are broadcast as screen actions. Every video load reads the
 * static PlayerFragment.currentSong.
 */
package com.qualaria.playmusic.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.activity.PlayerFlags;
import com.qualaria.playmusic.util.MessageHelper;
import com.qualaria.playmusic.util.PlayState;
import com.qualaria.playmusic.util.PrefsHelper;
import com.qualaria.playmusic.util.SongHistory;
import com.qualaria.playmusic.task.HistoryLoadListener;
import com.qualaria.playmusic.task.HistoryLoadTask;
import com.qualaria.playmusic.log.Logger;
import com.qualaria.playmusic.newbroad.DisplayAdsListener;
import com.qualaria.playmusic.newbroad.DragPlayReceiver;
import com.qualaria.playmusic.newbroad.PlayingReceiver;

public class YouTubeFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {

    /**
     * Public and static. It is set to PLAYING when a load is requested, and to PAUSED or STOPPED
     * by the playback listener.
     */
    public static int playerState = PlayState.STOPPED;
    public static int lastSeekPosition = 0;

    private YouTubePlayerSupportFragment playerFragment;
    private YouTubePlayer youTubePlayer;
    private LinearLayout playerContainer;

    private YouTubeStateListener stateListener;
    private YouTubePlaybackListener playbackListener;

    private View rootView;

    private PlayingReceiver playingReceiver;
    private DragPlayReceiver dragPlayReceiver;

    /**
     * True when a play was asked for while youTubePlayer was still null; cleared as soon as a load
     * is tried.
     */
    private boolean pendingPlay;

    private HistoryLoadTask historyLoadTask;

    /* records the stopped song in play history */
    private HistoryLoadListener historyRecorder = new HistoryLoadListener() {

        @Override
        public void onLoadData() {
            // Reads PlayerFragment.currentSong at the moment it is called, not when the task was
            // created.
            SongHistory.get(activity).add(PlayerFragment.currentSong);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        layoutInflater = inflater;

        rootView = inflater.inflate(R.layout.s9omhnkklmpmdr1cwgjyvyboxpduzyu1vneg1vbqo, container, false);
        playerContainer = (LinearLayout) rootView.findViewById(R.id.youtubeLayout);
        playerFragment = new YouTubePlayerSupportFragment();

        // The player fragment goes into youtubeLayout through the child manager, so it lives and
        // goes with this fragment. commit only schedules the transaction and initialize is called
        // right after it. The player reaches this class later through onInitializationSuccess.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.youtubeLayout, playerFragment);
        transaction.commit();

        // The key comes from AppConfig. A failure goes to onInitializationFailure, which does
        // nothing, so youTubePlayer stays null and plays only set pendingPlay.
        playerFragment.initialize(AppConfig.YOUTUBE_API_KEY, this);

        // Created here and attached to the player in onInitializationSuccess.
        stateListener = new YouTubeStateListener();
        playbackListener = new YouTubePlaybackListener();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receivers are registered with each view and unregistered in onDestroyView.
        registerReceivers();
    }

    private void registerReceivers() {
        playingReceiver = new PlayingReceiver(new DisplayAdsListener() {

            @Override
            public void onAdsReceived(String action) {
                // Null actions are ignored here, as in handleViewCommand.
                if (action != null) {
                    handleYoutubeCommand(action);
                }
            }
        });

        dragPlayReceiver = new DragPlayReceiver(new DisplayAdsListener() {

            @Override
            public void onAdsReceived(String action) {
                handleViewCommand(action);
            }
        });

        if (activity != null) {
            try {
                // Each receiver listens for one action. These strings match what sendValue builds
                // for STATUS_YOUTUBE_PLAYING and VIEW_DRAG_PLAY_TUBE, so this fragment also hears
                // its own broadcasts.
                activity.registerReceiver(playingReceiver,
                        new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
                activity.registerReceiver(dragPlayReceiver,
                        new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_VIEW_DRAG_PLAY_TUBE"));
            } catch (Exception e) {
                // The receivers may already be registered; register them again from scratch
                try {
                    activity.unregisterReceiver(playingReceiver);
                    activity.unregisterReceiver(dragPlayReceiver);
                    activity.registerReceiver(playingReceiver,
                            new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
                    activity.registerReceiver(dragPlayReceiver,
                            new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_VIEW_DRAG_PLAY_TUBE"));
                } catch (Exception ex) {
                    // If the retry also throws, the user only sees a message.
                    MessageHelper.showMessage(activity, "UnregisterReceiver fail");
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerFlags.isYoutubeVisible = false;
    }

    @Override
    public void onResume() {
        // isYoutubeVisible is true only from onResume to onPause. It is set before super.onResume
        // and cleared again when the view is destroyed.
        PlayerFlags.isYoutubeVisible = true;

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The receivers registered by onViewCreated go with its view.
        if (activity != null && playingReceiver != null) {
            activity.unregisterReceiver(playingReceiver);
        }
        if (activity != null && dragPlayReceiver != null) {
            activity.unregisterReceiver(dragPlayReceiver);
        }

        PlayerFlags.isYoutubeVisible = false;

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * command must not be null, which the receiver checks first. Unknown commands, and
     * UPDATE_QUEUE with its empty branch, change nothing.
     */
    private void handleYoutubeCommand(String command) {
        // Playback starts only when the current song's source type is 0; other types leave the
        // player alone.
        if (command.equals("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_PLAY")) {
            if (PlayerFragment.currentSong.getSourceType() == 0) {
                playCurrentVideo();
            }
        } else if (command.equals("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_RESUME")) {
            if (youTubePlayer != null) {
                // Resume and pause are dropped while the player is null, unlike a play, which is
                // kept in pendingPlay.
                youTubePlayer.play();
            }
        } else if (command.equals("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_PAUSE")) {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
        } else if (command.equals("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_COMPLETE")) {
            // COMPLETE, NEXT and PREV all load whatever PlayerFragment.currentSong is at that
            // moment. A video ending sends COMPLETE on this channel, so it comes back here.
            playCurrentVideo();
        } else if (command.equals("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_NEXT")) {
            playCurrentVideo();
        } else if (command.equals("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_PREV")) {
            playCurrentVideo();
        } else if (command.equals("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_STOP")) {
            // STOP only pauses, and only a player that is playing; the video stays loaded.
            if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                youTubePlayer.pause();
            }
        } else if (command.equals("com.qualaria.playmusic.broadcast.DATA_UPDATE_QUEUE")) {

        }
    }

    private void handleViewCommand(String command) {
        // MAXIMIZE shows the standard controls; MINIMIZE switches to CHROMELESS, which has none.
        // Before the player is ready, and for a drag without an action, there is nothing to style.
        if (youTubePlayer == null || command == null) {
            return;
        }
        if (command.equals("com.qualaria.playmusic.broadcast.DATA_VIEW_MAXIMIZE")) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        } else if (command.equals("com.qualaria.playmusic.broadcast.DATA_VIEW_MINIMIZE")) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult result) {

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
            YouTubePlayer player, boolean wasRestored) {
        // Kept so the command handlers can reach the player; until this runs they see null.
        youTubePlayer = player;

        player.setOnFullscreenListener(this);
        player.setPlayerStateChangeListener(stateListener);
        // Listeners are attached before the pending play below, so that load already reports state
        // and playback events.
        player.setPlaybackEventListener(playbackListener);
        // Play a video that was requested before the player was ready
        if (pendingPlay) {
            playCurrentVideo();
        }

        Logger.log("youtube init");
    }

    private void playCurrentVideo() {
        try {
            if (youTubePlayer != null) {
                // pendingPlay is cleared before loadVideo, so a load that throws is not retried on
                // a later initialization.
                pendingPlay = false;
                youTubePlayer.loadVideo(PlayerFragment.currentSong.getVideoId());
                // playerState becomes PLAYING as soon as the load is requested, before the player
                // reports playing.
                playerState = PlayState.PLAYING;
            } else {
                // Kept for onInitializationSuccess to replay once the player exists.
                pendingPlay = true;
                Logger.log("Error play youtube  Player is null");
            }
        } catch (Exception e) {
            // Any exception, including one from a null currentSong, ends in this error message.
            MessageHelper.showError(activity,
                    R.string.jxtyrbgsez34x3bfk_m_c7abd5n_9p4vvxsd9e441);
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    private void enterFullscreen() {
        sendScreenAction("com.qualaria.playmusic.broadcast.DATA_FULL_SCREEN");
    }

    private void exitFullscreen() {
        sendScreenAction("com.qualaria.playmusic.broadcast.DATA_MINIMIZE_SCREEN");
    }

    private void sendScreenAction(String action) {
        sendValue("FULL_SCREEN", action);
    }

    /**
     * Sent on the panel's channel, which this fragment answers only for the view commands: as a
     * song or YouTube status, a paused player's PLAY would make MainActivity open the panel again.
     */
    private void sendPlaybackAction(String action) {
        sendValue("VIEW_DRAG_PLAY_TUBE", action);
    }

    /**
     * Sent as a YouTube status, the command that this fragment's own PlayingReceiver answers.
     */
    private void sendYoutubeEvent(String action) {
        sendValue("STATUS_YOUTUBE_PLAYING", action);
    }

    /**
     * Broadcasts ACTION_name with the action under the extra VALUE_name, as MainState does.
     */
    private void sendValue(String name, String action) {
        // For the name STATUS_YOUTUBE_PLAYING the action is
        // com.qualaria.playmusic.broadcast.ACTION_STATUS_YOUTUBE_PLAYING, the string
        // playingReceiver listens for, and the extra key ends in VALUE_STATUS_YOUTUBE_PLAYING.
        Intent intent = new Intent("com.qualaria.playmusic.broadcast.ACTION_" + name);
        intent.putExtra("com.qualaria.playmusic.broadcast.VALUE_" + name, action);
        // activity is used without a check, so the fragment must be attached when any of the send
        // methods run.
        activity.sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape and portrait send anything; other orientation values send nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreen();
        }
    }

    private final class YouTubeStateListener implements YouTubePlayer.PlayerStateChangeListener {

        /**
         * Records the last player state as text and is updated by every callback except onError.
         */
        String stateName = "UNINITIALIZED";

        public void onAdStarted() {
            stateName = "AD_STARTED";
        }

        public void onError(YouTubePlayer.ErrorReason reason) {
            // UNAUTHORIZED_OVERLAY errors are passed over with no message and no broadcast. Every
            // other reason shows a message and broadcasts ERROR, for which handleYoutubeCommand
            // has no branch.
            if (!reason
                    .equals(YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY)) {
                MessageHelper.showMessage(activity,
                        R.string.db5tyh6rz7vuohpp593qao0c7i2kols28k853a5kn);

                sendYoutubeEvent("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_ERROR");
            }
        }

        public void onLoaded(String videoId) {
            stateName = String.format("LOADED %s", videoId);
        }

        public void onLoading() {
            stateName = "LOADING";
        }

        public void onVideoEnded() {
            stateName = "VIDEO_ENDED";
            // Sent on this fragment's own channel, so handleYoutubeCommand answers COMPLETE by
            // loading the current song.
            sendYoutubeEvent("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_COMPLETE");
        }

        public void onVideoStarted() {
            stateName = "VIDEO_STARTED";
            // Resets PlayerFragment's static position each time a video starts.
            PlayerFragment.currentPosition = 0;
        }
    }

    private final class YouTubePlaybackListener implements YouTubePlayer.PlaybackEventListener {

        public void onBuffering(boolean isBuffering) {

        }

        public void onPaused() {
            playerState = PlayState.PAUSED;
            PrefsHelper.getInstance(activity).save(AppConstants.YOUTUBE_PAUSE_KEY);
            // Each playback state broadcasts the opposite command: a pause sends PLAY, playing
            // sends PAUSE, and a stop sends STOP.
            sendPlaybackAction("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_PLAY");

        }

        public void onPlaying() {
            playerState = PlayState.PLAYING;
            sendPlaybackAction("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_PAUSE");
        }

        public void onSeekTo(int newPositionMillis) {
        }

        public void onStopped() {
            playerState = PlayState.STOPPED;
            // History is recorded only for a non-null current song with a non-empty title, and the
            // task reads currentSong again when it runs.
            if (PlayerFragment.currentSong != null && PlayerFragment.currentSong.getTitle().length() > 0) {
                historyLoadTask = new HistoryLoadTask(historyRecorder);
                historyLoadTask.execute();
            }
            // STOP is sent whether or not history was recorded.
            sendPlaybackAction("com.qualaria.playmusic.broadcast.DATA_YOUTUBE_STOP");
        }

    }
}
