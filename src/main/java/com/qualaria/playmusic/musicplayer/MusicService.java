/*
 * Plays the shared PlayQueue through one static MediaPlayer inside a started Android service, and
 * keeps a notification and the now-playing bars in step with it. Commands come in as intent
 * actions through onStartCommand or as PlaybackController callbacks, and each ends up in play,
 * pause, resume, stop, playNext or playPrevious. playCurrentSong loads the entry at
 * PlayQueue.currentIndex and prepares it asynchronously, and onPrepared hands over to
 * updatePlayerState, which starts, ducks or pauses according to audio focus. Queue entries that
 * still need a remote lookup go through fetchAndPlay first, which writes the first match onto the
 * entry before playing it. The player, state and current song are static so UI code can read them,
 * and failures skip ahead through handlePlaybackFailure until retryCount reaches MAX_RETRIES.
 */
package com.qualaria.playmusic.musicplayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.activity.MPlayerActivity;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.fragment.PlayQueue;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.util.MessageHelper;
import com.qualaria.playmusic.util.MusicServiceHolder;
import com.qualaria.playmusic.helper.PlayMode;
import com.qualaria.playmusic.util.SongFetchListener;
import com.qualaria.playmusic.util.SongFetcher;
import com.qualaria.playmusic.helper.SongParser;
import com.qualaria.playmusic.model.Song2;
import com.qualaria.playmusic.newbroad.BluetoothResponseReceiver;
import com.qualaria.playmusic.newbroad.PlaybackController;
import com.qualaria.playmusic.tictoe.HistoryMusicService;
import com.qualaria.playmusic.util.ImageLoader;
import com.qualaria.playmusic.util.RandomHelper;
import com.qualaria.playmusic.util.SongHistory;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The one service object is, at once, the MediaPlayer's prepared, completion and error listener,
 * the audio focus listener, the media scan callback and the playback controller, so every event
 * lands in the methods below.
 */
public class MusicService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, AudioFocusListener,
        MediaScanTask.Callback, PlaybackController {
    // Indicates the local state of the MediaPlayer
    public static MediaPlayer mediaPlayer = null;
    /**
     * Read statically by updateNowPlaying and its click handlers to choose the play or pause icon
     * and the action to send. It moves from Stopped to Preparing in playCurrentSong, to Playing in
     * onPrepared, to Paused in pause or onCompletion, and back to Stopped in stop or onDestroy.
     */
    public static PlayerState state = PlayerState.Stopped;
    /**
     * Starts as an empty Song2 from onCreate and is then replaced by playCurrentSong with the
     * queue entry object itself, not a copy. getCurrentSong reads the queue directly, so the two
     * can differ between an index change and the next playCurrentSong.
     */
    public static Song2 currentSong = null;
    /**
     * A copy of the outgoing song, taken by playCurrentSong just before currentSong is replaced.
     */
    public static Song2 previousSong = null;
    /**
     * Set as the last step of onCreate and cleared in onDestroy, so it is non-null only while a
     * service object is alive.
     */
    public static MusicService instance;
    // Empty listeners
    public static MediaPlayer.OnPreparedListener emptyPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        }
    };
    public static MediaPlayer.OnCompletionListener emptyCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    };
    public static MediaPlayer.OnErrorListener emptyErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false reports the error as unhandled, so MediaPlayer goes on to call the
            // completion listener.
            return false;
        }
    };
    /**
     * Position of the outgoing player, captured by playCurrentSong at the moment it switches
     * songs.
     */
    public static int lastPosition = 0;
    /**
     * Recorded when playback pauses, by the user or by a focus loss, and set back to 0 by play and
     * onCompletion.
     */
    public static int resumePosition = 0;
    NotificationManager notificationManager;
    /**
     * Handed to the MediaScanTask started in onCreate; the scan reports back through onComplete.
     */
    MusicLibrary songRetriever;
    // Helper class for managing audio focus logic
    AudioFocusManager audioFocusHelper = null;
    // Set to true if playback should start as soon as this service is ready
    boolean pendingPlay = false;
    // Set to a valid file URL when loading a remote file.
    Uri pendingUri = null;
    // Why playback was paused
    PauseReason pauseReason = PauseReason.UserRequest;
    // Current audio focus state
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    /**
     * Captured in playCurrentSong so onPrepared can report which title began playing.
     */
    String currentTitle = "";
    boolean fetchPending = false;
    /**
     * Volume applied to both channels while another app lets this one duck, a tenth of full
     * volume.
     */
    public final float duckVolume = 0.1f;
    /**
     * The same id is used for notify and cancel, so each update replaces the one notification
     * instead of adding another.
     */
    final int notificationId = AppConstants.NOTIFICATION_ID;
    Notification notification = null;
    /**
     * Counts consecutive failures across handlePlaybackFailure and IO errors in onError. It goes
     * back to 0 only in updatePlayerState when a song really starts, and onFetchFailed shows its
     * message only while it is still 0.
     */
    private int retryCount = 0;
    /**
     * Counts consecutive errors of the MEDIA_ERROR_UNKNOWN / Integer.MIN_VALUE kind in onError and
     * is compared with MAX_ERRORS.
     */
    private int errorCount = 0;
    /**
     * One-shot switch for fetchAndPlay: set to false just before the title-only retry, and back to
     * true as soon as that retry builds its search key.
     */
    private boolean includeArtist = true;
    // Media button codes from BluetoothControlReceiver
    private BluetoothResponseReceiver bluetoothReceiver;

    /**
     * startService is asynchronous and onCreate runs later on the main thread, so when no service
     * exists the first call starts one yet still returns null. Callers must handle a null result.
     */
    public static MusicService getInstance(Context context) {
        if (instance == null) {
            context.startService(new Intent(context, MusicService.class));
        }
        return instance;
    }

    /**
     * Creates the player once and registers this service as its listener. On later calls it resets
     * the existing player to the idle state, which setDataSource requires before a new source can
     * be set.
     */
    void initPlayer() {
        // After releasePlayer(true) the field is null, so the next call builds a fresh player with
        // the listeners registered again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Keep the CPU running during playback
            mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    /**
     * Returns 0 when there is no player (one is created as a side effect, with no source) and also
     * when the player throws because it is in a state where the position cannot be read.
     */
    public int getCurrentPosition() {
        int pos = 0;
        try {
            if (mediaPlayer == null) initPlayer();
            else {
                pos = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
        }
        return pos;
    }

    /**
     * Same pattern as getCurrentPosition: 0 when there is no player or the query throws, for
     * example before a song is prepared.
     */
    public int getDuration() {
        int duration = 0;
        try {
            if (mediaPlayer == null) initPlayer();
            else {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception e) {
        }
        return duration;
    }

    @Override
    public void onCreate() {
        currentSong = new Song2();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Created here so advanceToNext, moveToPrevious and advanceAfterCompletion can read the
        // shuffle and repeat modes from it without a null check.
        if (MusicServiceHolder.instance == null) MusicServiceHolder.instance = new MusicServiceHolder();

        // Scan the media library in the background
        songRetriever = new MusicLibrary(getContentResolver(), this);
        // Runs in the background. Until onComplete fires, a play request made in the Retrieving
        // state is stored in pendingPlay rather than carried out.
        MediaScanTask scanner = new MediaScanTask(songRetriever, this);
        scanner.execute();

        // The audio focus API exists only from API level 8. Older devices get no helper and count
        // as always focused, so requestAudioFocus and giveUpAudioFocus do nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioFocusHelper = new AudioFocusManager(getApplicationContext(), this);
        } else {
            audioFocus = AudioFocus.Focused;
        }
        bluetoothReceiver = new BluetoothResponseReceiver(this);
        // Registered for one broadcast action and unregistered in onDestroy, so this registration
        // lasts exactly as long as the service.
        registerReceiver(bluetoothReceiver, new IntentFilter("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_CONTROL_JUKEBOX"));
        // Assigned only after the player helpers and receiver exist, so code that sees a non-null
        // instance finds them set up.
        instance = this;
    }

    // Playback commands
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each known action maps to one playback method; an action that matches none of them does
        // nothing.
        String action = intent.getAction();
        // The service may be started without an action
        if (action == null) return START_NOT_STICKY;
        if (action.equals("com.qualaria.playmusic.musicplayer.action.PLAY")) play();
        else if (action.equals("com.qualaria.playmusic.musicplayer.action.RESUME")) resume();
        else if (action.equals("com.qualaria.playmusic.musicplayer.action.PAUSE")) pause();
        else if (action.equals("com.qualaria.playmusic.musicplayer.action.SKIP")) playNext();
        else if (action.equals("com.qualaria.playmusic.musicplayer.action.STOP")) stop();
        else if (action.equals("com.qualaria.playmusic.musicplayer.action.PREV")) playPrevious();
        else if (action.equals("com.qualaria.playmusic.musicplayer.action.URL")) playUrl();

        // Because the service is not sticky, the system does not recreate it after its process is
        // killed until another startService arrives.
        return START_NOT_STICKY;
    }

    /**
     * Needs a valid PlayQueue.currentIndex, because it reads that entry before any bounds check.
     * For example, an entry with source type 0 and status 0 is looked up remotely first, while one
     * with source type 1 or status 1 plays straight away.
     */
    public void play() {
        if (state == PlayerState.Retrieving) {
            // If we are still retrieving media, just set the flag to start playing when we're ready
            pendingUri = null;
            pendingPlay = true;
            return;
        }
        // Focus is asked for before the player is built, so updatePlayerState finds it already
        // granted when onPrepared arrives.
        requestAudioFocus();
        resumePosition = 0;
        if (PlayQueue.songs.get(PlayQueue.currentIndex).getSourceType() != 1 && getCurrentSong().getStatus() != 1) {
            // Action code 1 matches no case in fetchAndPlay's switch, so this path broadcasts no
            // status after the lookup.
            fetchAndPlay(getCurrentSong(), 1);
        } else {
            playCurrentSong(false);
        }
    }

    /**
     * Acts only in the Paused state. With a player still present it marks the state Playing and
     * lets updatePlayerState start it under the current focus. Without a player, for example after
     * a completion that ran past the end of the queue, it falls back to play and restarts the
     * entry.
     */
    public void resume() {
        if (state == PlayerState.Paused) {
            if (mediaPlayer != null) {
                requestAudioFocus();
                state = PlayerState.Playing;
                updateNotification();
                updatePlayerState();
                broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_RESUME");
            } else {
                play();
            }
        }
    }

    /**
     * In Retrieving it only cancels a pending start. From Playing it pauses, and in every other
     * state it does nothing.
     */
    public void pause() {
        if (state == PlayerState.Retrieving) {
            pendingPlay = false;
        } else if (state == PlayerState.Playing) {
            state = PlayerState.Paused;
            mediaPlayer.pause();
            broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_PAUSE");
            // Read after pause() so the stored position is where playback really stopped.
            resumePosition = mediaPlayer.getCurrentPosition();
            // With false the player is kept, which is what lets resume start it again from the
            // same spot.
            releasePlayer(false);
            giveUpAudioFocus();
            updateNotification();
        }
    }

    /**
     * moveToPrevious can leave the index out of range, and the check below puts it back at 0. For
     * example, at index 0 with no repeat mode the index becomes -1, is set to 0, and the first
     * song plays again.
     */
    public void playPrevious() {
        requestAudioFocus();
        moveToPrevious();
        if (PlayQueue.currentIndex < 0 || PlayQueue.currentIndex >= PlayQueue.songs.size()) PlayQueue.currentIndex = 0;
        if (PlayQueue.remoteMode && getCurrentSong().getStatus() != 1) {
            // Code 4 makes fetchAndPlay broadcast DATA_SONG_PREV once the looked-up entry is
            // playing.
            fetchAndPlay(getCurrentSong(), 4);
        } else {
            playCurrentSong(false);
        }
    }

    /**
     * Running past the end wraps to the start here even without a repeat mode. For example, with 5
     * songs at index 4, advanceToNext gives 5 and the check below sets it to 0.
     */
    public void playNext() {
        requestAudioFocus();
        advanceToNext();
        if (PlayQueue.currentIndex < 0 || PlayQueue.currentIndex >= PlayQueue.songs.size()) PlayQueue.currentIndex = 0;
        if (PlayQueue.remoteMode && getCurrentSong().getStatus() != 1) {
            // Code 3 makes fetchAndPlay broadcast DATA_SONG_NEXT once the looked-up entry is
            // playing.
            fetchAndPlay(getCurrentSong(), 3);
        } else {
            playCurrentSong(false);
        }
    }

    public void stop() {
        // Only acts on Preparing, Playing or Paused. This return is what keeps updateNotification,
        // which calls stop() when the state is Stopped, from looping.
        if (state == PlayerState.Preparing || state == PlayerState.Playing || state == PlayerState.Paused) {
            // The state is set first so updateNotification takes its Stopped branch and cancels
            // the notification.
            state = PlayerState.Stopped;
            releasePlayer(true);
            giveUpAudioFocus();
            broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_STOP");
            updateNotification();
            // Ends the service; onDestroy then runs its own cleanup, where releasing the
            // already-null player does nothing, and clears instance.
            stopSelf();
        }
    }

    /**
     * Only a full release frees the player and sets it to null; with false the player stays as it
     * is, so a paused song can go on.
     */
    void releasePlayer(boolean full) {
        if (full) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Focus is marked lost only if the helper confirms it was abandoned; otherwise the field stays
     * Focused.
     */
    void giveUpAudioFocus() {
        if (audioFocus == AudioFocus.Focused && audioFocusHelper != null
                && audioFocusHelper.abandonFocus()) {
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    /**
     * The only place that starts the MediaPlayer, and it needs a non-null player. It either pauses
     * because focus is lost, or sets full or ducked volume and starts playback if it is not
     * already running.
     */
    void updatePlayerState() {
        if (audioFocus == AudioFocus.NoFocusNoDuck) {
            // A player that is not playing is left alone, so losing focus while paused changes
            // nothing here.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                state = PlayerState.Paused;
                pauseReason = PauseReason.FocusLoss;
                resumePosition = mediaPlayer.getCurrentPosition();
                broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_PAUSE");
                updateNotification();
            }
        } else {
            if (audioFocus == AudioFocus.NoFocusCanDuck) {
                mediaPlayer.setVolume(duckVolume, duckVolume);
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            // Already playing, for example after a ducking change, means only the volume changes
            // and no play status is broadcast.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                // The counters reset only when a song actually starts, so MAX_RETRIES and
                // MAX_ERRORS count consecutive failures.
                // A start also ends any pause: a later pause is the user's unless a focus loss makes it.
                retryCount = 0;
                errorCount = 0;
                pauseReason = PauseReason.UserRequest;
                broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_PLAY");
            }
        }
    }

    /**
     * When the library is still being scanned it records the current song's path and a pending
     * start. Unlike play, it does not return there and goes on to start the current queue entry at
     * once.
     */
    void playUrl() {
        if (state == PlayerState.Retrieving) {
            // If we are still retrieving media, just set the flag to start playing when we're ready
            pendingUri = Uri.parse(currentSong.getDataPath());
            pendingPlay = true;
        }
        requestAudioFocus();
        playCurrentSong(false);
    }

    /**
     * Asks only when focus is not already held. A refused request leaves the state unchanged, so
     * updatePlayerState treats the player as having no focus.
     */
    void requestAudioFocus() {
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus()) {
            audioFocus = AudioFocus.Focused;
        }
    }

    // Song playback handlers
    void playCurrentSong(boolean playRemote) {
        // Marks the player Stopped while the new source is set up. After prepareAsync the state
        // reads Preparing until onPrepared sets Playing.
        state = PlayerState.Stopped;
        releasePlayer(false);
        try {
            // Check if songs is available
            if (PlayQueue.currentIndex < 0 || PlayQueue.currentIndex > PlayQueue.songs.size() - 1) {
                PlayQueue.currentIndex = 0;
                return;
            }
            // Else loop to new song and set it to start
            previousSong = currentSong.copy();
            if (mediaPlayer != null) {
                lastPosition = mediaPlayer.getCurrentPosition();
            }
            currentSong = PlayQueue.songs.get(PlayQueue.currentIndex);
            if (currentSong == null) {
                MessageHelper.showShortMessage(this, R.string.song_not_available);
                return;
            }
            initPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The data path is used unless the entry has a remote id, a non-zero source type, a
            // status other than 1, and playRemote is true. Only the IO-error retry in onError
            // passes true; every other caller passes false, so they always use the data path.
            if (currentSong.getRemoteId() == 0 || currentSong.getSourceType() == 0 || currentSong.getStatus() == 1 || !playRemote) {
                mediaPlayer.setDataSource(currentSong.getDataPath());
            } else {
                mediaPlayer.setDataSource(currentSong.getStreamUrl());
            }
            state = PlayerState.Preparing;
            currentTitle = currentSong.getTitle();
            mediaPlayer.setOnPreparedListener(this);
            // Returns at once; onPrepared or onError follows later through the listeners.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failed data source leaves no player behind. The next initPlayer creates a fresh
            // one, and the failure skips ahead like a player error.
            releasePlayer(true);
            e.printStackTrace();
            MessageHelper.showShortMessage(getApplicationContext(), R.string.error_playback);
            handlePlaybackFailure();
        }
    }

    /**
     * Every status change goes out under one action with the status string as the extra, so
     * receivers tell events apart by that extra.
     */
    private void broadcastStatus(String status) {
        Intent i = new Intent("com.qualaria.playmusic.broadcast.ACTION_STATUS_SONG_PLAYING");
        i.putExtra("com.qualaria.playmusic.broadcast.VALUE_STATUS_SONG_PLAYING", status);
        sendBroadcast(i);
    }

    /**
     * On completion the next index is chosen from the repeat and shuffle modes. If it falls
     * outside the queue, playback ends there. For example, with 4 songs at index 3 and no repeat,
     * the index becomes 4, is reset to 0, the player is released and the state stays Paused.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // With auto-cache on, the finished song is handed to the cache service
        if (AppConstants.autoCacheEnabled) {
            startService(new Intent(this, HistoryMusicService.class).putExtra("mp3info", currentSong));
        }
        // Paused rather than Stopped, because updateNotification in the Stopped state would call
        // stop and cancel the notification.
        state = PlayerState.Paused;
        resumePosition = 0;
        advanceAfterCompletion();
        broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_COMPLETE");
        updateNotification();
        // Check if songs is available
        if (PlayQueue.currentIndex < 0 || PlayQueue.currentIndex >= PlayQueue.songs.size()) {
            PlayQueue.currentIndex = 0;
            // The finished player goes, so resume starts the first song from the beginning
            releasePlayer(true);
            return;
        }
        // Else loop to new song and set it to start
        if (!PlayQueue.remoteMode || getCurrentSong().getStatus() == 1) {
            playCurrentSong(false);
        } else {
            fetchAndPlay(getCurrentSong(), 7);
        }
    }

    /**
     * The notification shows Playing before playback begins; the actual start, and the volume,
     * come from updatePlayerState under the current focus.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        state = PlayerState.Playing;
        updateNotification();
        onSongStatus(currentTitle + " (playing)");
        updatePlayerState();
    }

    void onSongStatus(String status) {
    }

    /**
     * Removes the notification posted under the shared notificationId.
     */
    void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    /**
     * Rebuilds the whole notification on every call. In the Stopped state it calls stop and
     * cancels the notification instead of posting it. In Preparing, the play button gets no click
     * intent.
     */
    @SuppressWarnings("deprecation")
    void updateNotification() {
        // Build notification
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_player);
        contentView.setImageViewResource(R.id.thumbnailImg, R.drawable.ic_notification);
        contentView.setTextViewText(R.id.title, currentSong.getTitle());
        contentView.setTextViewText(R.id.artist, currentSong.getArtist());
        // All button PendingIntents use request code 0, but their intents have different actions,
        // so Android keeps each one apart and each button sends its own command.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent("com.qualaria.playmusic.musicplayer.action.SKIP"), 0);
        contentView.setOnClickPendingIntent(R.id.nextNowBtn, pendingIntent);
        pendingIntent = PendingIntent.getService(this, 0, new Intent("com.qualaria.playmusic.musicplayer.action.PREV"), 0);
        contentView.setOnClickPendingIntent(R.id.prevNowBtn, pendingIntent);
        pendingIntent = PendingIntent.getService(this, 0, new Intent("com.qualaria.playmusic.musicplayer.action.STOP"), 0);
        contentView.setOnClickPendingIntent(R.id.stopNowBtn, pendingIntent);
        if (state == PlayerState.Stopped) {
            stop();
            cancelNotification();
        } else {
            if (state == PlayerState.Playing) {
                contentView.setImageViewResource(R.id.playNowBtn, R.drawable.ic_state_playing);
                pendingIntent = PendingIntent.getService(this, 0, new Intent("com.qualaria.playmusic.musicplayer.action.PAUSE"), 0);
                contentView.setOnClickPendingIntent(R.id.playNowBtn, pendingIntent);
            } else if (state == PlayerState.Paused) {
                contentView.setImageViewResource(R.id.playNowBtn, R.drawable.ic_state_paused);
                pendingIntent = PendingIntent.getService(this, 0, new Intent("com.qualaria.playmusic.musicplayer.action.RESUME"), 0);
                contentView.setOnClickPendingIntent(R.id.playNowBtn, pendingIntent);
            }

            // A deprecated constructor, which is what the SuppressWarnings on this method covers.
            notification = new Notification(
                    R.drawable.ic_notification,
                    getString(R.string.notification_ticker),
                    System.currentTimeMillis());
            notification.contentView = contentView;
            Intent intent = new Intent(this, MPlayerActivity.class);
            // SINGLE_TOP reuses the player activity when it is already on top instead of stacking
            // a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

            notification.contentIntent = contentIntent;
            // An ongoing notification cannot be swiped away by the user; it goes only through
            // cancelNotification.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(notificationId, notification);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // This exact what/extra pair is swallowed: it returns handled with no retry, skip or
        // message.
        if (what == -38 && extra == 0) return true;
        // This kind resets the entry's status to 0, saves it and calls play, which makes it
        // eligible for a fresh remote lookup. After MAX_ERRORS consecutive occurrences it gives up
        // and skips.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == Integer.MIN_VALUE) {
            errorCount++;
            if (errorCount < AppConstants.MAX_ERRORS) {
                Song2 song = getCurrentSong();
                song.setStatus(0);
                PlayerSession.getInstance(getApplicationContext()).save(song);
                PlayQueue.songs.get(PlayQueue.currentIndex).setStatus(0);
                play();
                MessageHelper.showLongMessage(getApplicationContext(), R.string.error_retrying);
            } else {
                MessageHelper.showLongMessage(getApplicationContext(), R.string.error_playback);
                handlePlaybackFailure();
            }
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {
            // Stream IO errors mark the entry with status 2 and retry it from its stream URL. For
            // example, with MAX_RETRIES of 3, the first two errors retry; the third calls
            // handlePlaybackFailure, which raises retryCount again and stops the service.
            Song2 song = getCurrentSong();
            song.setStatus(2);
            retryCount++;
            if (retryCount < AppConstants.MAX_RETRIES) {
                playCurrentSong(true);
            } else {
                handlePlaybackFailure();
            }
            // The session is saved after the retry decision, so the status 2 is stored whether the
            // song is retried or skipped.
            PlayerSession.getInstance(getApplicationContext()).save(song);
            MessageHelper.showShortMessage(getApplicationContext(), R.string.error_stream_io);
        } else {
            MessageHelper.showShortMessage(getApplicationContext(), R.string.error_playback);
            handlePlaybackFailure();
        }
        // Every branch reports the error as handled, so MediaPlayer never calls onCompletion after
        // an error.
        return true;
    }

    @Override
    public void onFocusGain() {
        audioFocus = AudioFocus.Focused;
        // Resumes a player that the loss paused, and restores the full volume of a playing (ducked)
        // one.
        if (state == PlayerState.Paused && pauseReason == PauseReason.FocusLoss) resume();
        else if (mediaPlayer != null && mediaPlayer.isPlaying()) updatePlayerState();
    }

    @Override
    public void onFocusLoss(boolean shouldDuck) {
        // A duckable loss keeps the song playing at duckVolume, while a full loss pauses it
        // through updatePlayerState and records FocusLoss so onFocusGain can resume it.
        audioFocus = shouldDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) updatePlayerState();
    }

    @Override
    public void onComplete() {
        // The scan ends only the Retrieving state; a song started meanwhile keeps its own.
        if (state == PlayerState.Retrieving) state = PlayerState.Stopped;
        // A start requested during the scan through play or playUrl is carried out now, with focus
        // asked for first.
        if (pendingPlay) {
            requestAudioFocus();
            playCurrentSong(false);
        }
    }

    @Override
    public void onPlayPause() {
        // Any state other than Playing or Paused, for example Stopped or Preparing, leads to a
        // fresh play of the current entry.
        if (state == PlayerState.Playing) pause();
        else if (state == PlayerState.Paused) resume();
        else play();
    }

    @Override
    public void onNext() {
        playNext();
    }

    @Override
    public void onPrevious() {
        playPrevious();
    }

    @Override
    public void onPlay() {
        // A playing song keeps playing
        if (state == PlayerState.Paused) resume();
        else if (state != PlayerState.Playing) play();
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void onStop() {
        stop();
    }

    @Override
    public void onDestroy() {
        // Stopped tells the static readers, such as updateNowPlaying, that nothing is playing once
        // the service is gone.
        state = PlayerState.Stopped;
        releasePlayer(true);
        giveUpAudioFocus();
        // Pairs with the registration in onCreate.
        unregisterReceiver(bluetoothReceiver);
        // getInstance starts a new service once this one is gone
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients reach the service only through start intents, getInstance
        // and the static fields.
        return null;
    }

    /**
     * Binds the now-playing bar inside a fragment's view to the static song and state, and wires
     * its buttons to send start intents. When the state is Stopped it leaves the bar as it is; it
     * hides the bar only when there is no song or the title is empty. Any exception, such as a
     * fragment with no view yet, is swallowed.
     */
    public static void updateNowPlaying(Fragment fragment) {
        if (fragment != null) {
            try {
                View nowPlaying = fragment.getView().findViewById(R.id.nowplaying);
                if ((nowPlaying != null) && (MusicService.state != PlayerState.Stopped)) {
                    if ((MusicService.currentSong == null) || (MusicService.currentSong.getTitle().equals(""))) {
                        nowPlaying.setVisibility(View.GONE);
                    } else {
                        TextView title = (TextView) nowPlaying.findViewById(R.id.title);
                        TextView artist = (TextView) nowPlaying.findViewById(R.id.artist);
                        ImageView cover = (ImageView) nowPlaying.findViewById(R.id.thumbnailImg);
                        ImageView coverBg = (ImageView) nowPlaying.findViewById(R.id.albumArtLargeBg);
                        ImageView close = (ImageView) nowPlaying.findViewById(R.id.closeNowBtn);
                        ImageButton prev = (ImageButton) nowPlaying.findViewById(R.id.prevNowBtn);
                        final ImageButton play = (ImageButton) nowPlaying.findViewById(R.id.playNowBtn);
                        ImageButton next = (ImageButton) nowPlaying.findViewById(R.id.nextNowBtn);
                        title.setText(MusicService.currentSong.getTitle());
                        artist.setText(MusicService.currentSong.getArtist());
                        title.setSelected(true);
                        artist.setSelected(true);
                        // Art is loaded only for source types other than 1; for type 1 the cover
                        // images keep whatever they showed before. The placeholder is set first so
                        // the previous cover does not linger while the new one loads.
                        if (MusicService.currentSong.getSourceType() != 1) {
                            if (AppConstants.ALBUM_ART_ENABLED) {
                                ImageLoader imageLoader = ImageLoader.get(nowPlaying.getContext());
                                imageLoader.reset();
                                cover.setImageResource(R.drawable.cover_placeholder);
                                if ((imageLoader != null) && (!MusicService.currentSong.getArtUrl().equals(""))) {
                                    String artUrl = MusicService.currentSong.getArtUrl();
                                    imageLoader.load(artUrl, cover);
                                    imageLoader.load(artUrl, coverBg);
                                }
                            } else coverBg.setBackgroundResource(R.color.player_background);
                        }
                        // The icon reflects the state at bind time. Each click handler reads the
                        // state again when tapped and flips the icon at once, without waiting for
                        // a status broadcast.
                        if (MusicService.state == PlayerState.Playing) {
                            play.setImageResource(R.drawable.ic_state_playing);
                        } else {
                            play.setImageResource(R.drawable.ic_state_paused);
                        }
                        prev.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.PREV"));
                            }
                        });
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Play/pause and next clear PlayQueue.userInitiated before sending
                                // their intent; prev and close leave it untouched.
                                PlayQueue.userInitiated = false;
                                if (MusicService.state == PlayerState.Playing) {
                                    v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.PAUSE"));
                                    play.setImageResource(R.drawable.ic_state_paused);
                                } else if (MusicService.state == PlayerState.Paused) {
                                    v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.RESUME"));
                                    play.setImageResource(R.drawable.ic_state_playing);
                                } else {
                                    // Stopped, Preparing and Retrieving all send PLAY, which
                                    // starts the current entry afresh.
                                    v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.PLAY"));
                                    play.setImageResource(R.drawable.ic_state_playing);
                                }
                            }
                        });
                        next.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PlayQueue.userInitiated = false;
                                v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.SKIP"));
                            }
                        });
                        nowPlaying.setVisibility(View.VISIBLE);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.STOP"));
                            }
                        });
                        nowPlaying.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Context context = v.getContext();
                                Intent intent = new Intent(context, MPlayerActivity.class);
                                // CLEAR_TOP brings an existing player activity forward and removes
                                // any activities above it, rather than opening another one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * This method is used for {@link Activity}s
     */
    public static void updateNowPlaying(Activity activity) {
        if (activity != null) {
            try {
                View nowPlaying = activity.findViewById(R.id.nowplaying);
                if (nowPlaying != null) {
                    // Unlike the fragment variant, this one hides the bar whenever the state is
                    // Stopped, there is no song, or the title is empty.
                    if ((MusicService.state != PlayerState.Stopped) && (MusicService.currentSong != null) && (!MusicService.currentSong.getTitle().equals(""))) {
                        TextView title = (TextView) nowPlaying.findViewById(R.id.title);
                        TextView artist = (TextView) nowPlaying.findViewById(R.id.artist);
                        ImageView cover = (ImageView) nowPlaying.findViewById(R.id.thumbnailImg);
                        ImageView coverBg = (ImageView) nowPlaying.findViewById(R.id.albumArtLargeBg);
                        ImageView close = (ImageView) nowPlaying.findViewById(R.id.closeNowBtn);

                        ImageButton prev = (ImageButton) nowPlaying.findViewById(R.id.prevNowBtn);
                        final ImageButton play = (ImageButton) nowPlaying.findViewById(R.id.playNowBtn);
                        ImageButton next = (ImageButton) nowPlaying.findViewById(R.id.nextNowBtn);

                        title.setText(MusicService.currentSong.getTitle());
                        artist.setText(MusicService.currentSong.getArtist());
                        title.setSelected(true);
                        artist.setSelected(true);
                        if (MusicService.currentSong.getSourceType() != 1) {
                            if (AppConstants.ALBUM_ART_ENABLED) {
                                // The image loader is obtained with the application context, not
                                // the activity.
                                ImageLoader imageLoader = ImageLoader.get(activity.getApplicationContext());
                                imageLoader.reset();
                                cover.setImageResource(R.drawable.cover_placeholder);
                                if ((imageLoader != null) && (!MusicService.currentSong.getArtUrl().equals(""))) {
                                    String artUrl = MusicService.currentSong.getArtUrl();
                                    imageLoader.load(artUrl, cover);
                                    imageLoader.load(artUrl, coverBg);
                                }
                            } else coverBg.setBackgroundResource(R.color.player_background);
                        }
                        if (MusicService.state == PlayerState.Playing) {
                            play.setImageResource(R.drawable.ic_state_playing);
                        } else {
                            play.setImageResource(R.drawable.ic_state_paused);
                        }
                        prev.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.PREV"));
                            }
                        });
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PlayQueue.userInitiated = false;
                                if (MusicService.state == PlayerState.Playing) {
                                    v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.PAUSE"));
                                    play.setImageResource(R.drawable.ic_state_paused);
                                } else if (MusicService.state == PlayerState.Paused) {
                                    v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.RESUME"));
                                    play.setImageResource(R.drawable.ic_state_playing);
                                } else {
                                    v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.PLAY"));
                                    play.setImageResource(R.drawable.ic_state_playing);
                                }
                            }
                        });
                        next.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PlayQueue.userInitiated = false;
                                v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.SKIP"));
                            }
                        });

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.getContext().startService(new Intent("com.qualaria.playmusic.musicplayer.action.STOP"));
                            }
                        });
                        nowPlaying.setVisibility(View.VISIBLE);
                        nowPlaying.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Context context = v.getContext();
                                Intent intent = new Intent(context, MPlayerActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        nowPlaying.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Used for manual skips. Shuffle picks an index from RandomHelper. Otherwise the index goes up
     * by one and wraps to 0 under either repeat mode, so REPEAT_ONE still moves on when skipping.
     * For example, with 5 songs at index 4 and REPEAT_ONE, it goes to 5 and then 0. With no repeat
     * the index can equal the size, which callers then clamp.
     */
    public void advanceToNext() {
        if (PlayMode.SHUFFLE == MusicServiceHolder.instance.getShuffleMode()) {
            PlayQueue.currentIndex = RandomHelper.nextIndex(PlayQueue.songs.size());
        } else {
            PlayQueue.currentIndex++;
            if (MusicServiceHolder.instance.getRepeatMode() == PlayMode.REPEAT_ALL
                    || MusicServiceHolder.instance.getRepeatMode() == PlayMode.REPEAT_ONE) {
                if (PlayQueue.currentIndex == PlayQueue.songs.size()) {
                    PlayQueue.currentIndex = 0;
                }
            }
        }
    }

    /**
     * The mirror of advanceToNext. Under either repeat mode, stepping back from 0 wraps to the
     * last song; for example, with 5 songs, 0 becomes -1 and then 4. Without repeat, -1 is left
     * for playPrevious to reset to 0.
     */
    public void moveToPrevious() {
        if (PlayMode.SHUFFLE == MusicServiceHolder.instance.getShuffleMode()) {
            PlayQueue.currentIndex = RandomHelper.nextIndex(PlayQueue.songs.size());
        } else {
            PlayQueue.currentIndex--;
            if (MusicServiceHolder.instance.getRepeatMode() == PlayMode.REPEAT_ALL
                    || MusicServiceHolder.instance.getRepeatMode() == PlayMode.REPEAT_ONE) {
                if (PlayQueue.currentIndex == -1) {
                    PlayQueue.currentIndex = PlayQueue.songs.size() - 1;
                }
            }
        }
    }

    /**
     * REPEAT_ONE is checked before shuffle, so it wins and the index stays put, replaying the same
     * song. REPEAT_ALL wraps to 0 at the end. With neither mode the index may reach the size,
     * which onCompletion treats as the end of playback.
     */
    public void advanceAfterCompletion() {
        if (MusicServiceHolder.instance.getRepeatMode() != PlayMode.REPEAT_ONE) {
            if (MusicServiceHolder.instance.getShuffleMode() == PlayMode.SHUFFLE) {
                PlayQueue.currentIndex = RandomHelper.nextIndex(PlayQueue.songs.size());
            } else if (MusicServiceHolder.instance.getRepeatMode() == PlayMode.REPEAT_ALL) {
                PlayQueue.currentIndex++;
                if (PlayQueue.currentIndex == PlayQueue.songs.size()) {
                    PlayQueue.currentIndex = 0;
                }
            } else {
                PlayQueue.currentIndex++;
            }
        }
    }

    // Looks the song up remotely and plays the first match
    private void fetchAndPlay(final Song2 song, final int action) {
        // The first search uses the title and artist joined by a space; for example, title X and
        // artist Y give "X Y", and a retry with no match gives "X". includeArtist is reset at
        // once, so only that single retry call searches by title alone.
        String searchKey = song.getTitle() + " " + song.getArtist();
        final boolean titleOnly = !includeArtist;
        if (!includeArtist) {
            searchKey = song.getTitle();
            includeArtist = true;
        }
        // The lookup reports back through the listener; the captured song object is the queue
        // entry that receives the match.
        SongFetcher.fetch(getApplicationContext(), searchKey, new SongFetchListener() {
            @Override
            public void onSongsFetched(String json) {
                ArrayList<Song2> matchedSongs = SongParser.parse(json);
                // The first match's path, track id and art are written onto the queue entry that
                // was looked up, so later plays of that entry use them.
                if (matchedSongs.size() > 0) {
                    song.setDataPath(matchedSongs.get(0).getDataPath());
                    song.setTrackId(matchedSongs.get(0).getTrackId());
                    song.setAlbumArt(matchedSongs.get(0).getAlbumArt());
                    song.setArtUrl(matchedSongs.get(0).getThumbnailUrl());
                } else if (!titleOnly) {
                    // No match triggers one more search by title alone, which plays the entry and
                    // sends this action. A title-only search without a match searches no further.
                    includeArtist = false;
                    fetchAndPlay(song, action);
                    return;
                }
                // Plays the entry at PlayQueue.currentIndex when the callback runs, using its data
                // path, which is the matched one if there was a match. If the title-only search
                // also found nothing, the entry plays from its old path.
                playCurrentSong(false);
                // Codes 3, 4 and 7 come from playNext, playPrevious and onCompletion; code 1 from
                // play falls through to default with no broadcast.
                switch (action) {
                    case 3:
                        broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_NEXT");
                        break;
                    case 4:
                        broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_PREV");
                        break;
                    case 7:
                        broadcastStatus("com.qualaria.playmusic.broadcast.DATA_SONG_COMPLETE");
                        break;
                    default:
                        break;
                }
                SongHistory.get(getApplicationContext()).add(getCurrentSong());
            }

            @Override
            public void onFetchFailed(int errorCode) {
                if (retryCount == 0)
                    MessageHelper.showErrorMessage(getApplicationContext(),
                            getString(R.string.error_fetch_song, song.getTitle()));
                handlePlaybackFailure();
            }
        });
    }

    public Song2 getCurrentSong() {
        // Reads the queue directly, so the index must be valid. playNext, playPrevious and
        // onCompletion bring it back into range before they call this.
        return PlayQueue.songs.get(PlayQueue.currentIndex);
    }

    /**
     * NoFocusCanDuck keeps playback going at duckVolume; NoFocusNoDuck pauses it in
     * updatePlayerState.
     */
    enum AudioFocus {
        NoFocusNoDuck, NoFocusCanDuck, Focused
    }

    /**
     * Only a FocusLoss pause is resumed automatically by onFocusGain; a user pause stays paused.
     */
    enum PauseReason {
        UserRequest, FocusLoss;
    }

    /**
     * Shared failure path for bad sources, failed lookups and repeated player errors. For example,
     * with MAX_RETRIES of 3, the first two consecutive failures skip to the next song and the
     * third shows an error and stops the service. The count resets only when a song actually
     * starts.
     */
    private void handlePlaybackFailure() {
        retryCount++;
        if (retryCount < AppConstants.MAX_RETRIES) {
            playNext();
        } else {
            MessageHelper.showErrorMessage(getApplicationContext(), getString(R.string.error_too_many_retries));
            stop();
        }
    }


    /**
     * The scan's onComplete moves the state out of Retrieving; play and pause check for Retrieving
     * so that requests made meanwhile are only recorded in pendingPlay.
     */
    public enum PlayerState {
        Retrieving,
        // Temporary state while we retrieve media
        Stopped,
        Preparing, Playing, Paused;
    }
}
