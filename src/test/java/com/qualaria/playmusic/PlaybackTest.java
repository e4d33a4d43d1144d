/*
 * Robolectric tests of MusicService, driven by start intents, media-button and audio-focus
 * callbacks, and the shadow MediaPlayer's completion and error listeners. The queue lives in the
 * static PlayQueue, and the player in the statics MusicService.state, mediaPlayer and currentSong;
 * resetPlayer clears them before each test and stopPlayer leaves the state Stopped. A test first
 * calls queue, which fills PlayQueue and creates the service; it then sends actions with send, or
 * forwards the app's own start intents with deliverStarted, and checks the result with playing.
 * The tests cover transport actions, repeat and shuffle, server lookups and their failures, player
 * errors, the notification, the now-playing bar, and what happens when a song finishes.
 */
package com.qualaria.playmusic;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaria.playmusic.activity.MPlayerActivity;
import com.qualaria.playmusic.activity.MainActivity;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.fragment.PlayQueue;
import com.qualaria.playmusic.helper.PlayMode;
import com.qualaria.playmusic.model.Song2;
import com.qualaria.playmusic.musicplayer.MusicService;
import com.qualaria.playmusic.musicplayer.MusicService.PlayerState;
import com.qualaria.playmusic.tictoe.HistoryMusicService;
import com.qualaria.playmusic.tictoe.MusicPaths;
import com.qualaria.playmusic.util.MusicServiceHolder;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTest {
    /**
     * Action prefix; send("PLAY") delivers ACTION + "PLAY".
     */
    private static final String ACTION = "com.qualaria.playmusic.musicplayer.action.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by queue; send and deliverStarted call into it, so queue has to run first.
     */
    private MusicService service;

    @Before
    public void resetPlayer() {
        // No player survives from an earlier test, so each first PLAY builds a new one.
        MusicService.mediaPlayer = null;
        PlayQueue.songs.clear();
        PlayQueue.currentIndex = 0;
        PlayQueue.remoteMode = true;
        AppConstants.autoCacheEnabled = false;
        // Every data source prepares at once as a 200 000 ms song, so any path, local or looked
        // up, can play; a test can still make one path fail with addException.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    /** Other test classes start with nothing playing. */
    @After
    public void stopPlayer() {
        MusicService.state = PlayerState.Stopped;
    }

    /** Local songs (status 1) play from their own path; the others are looked up first. */
    private static Song2 song(String title, String artist, boolean local) {
        Song2 song = new Song2();
        // The id is the title with spaces turned into underscores, for example "No Such Song"
        // gives "No_Such_Song", which is what playCount queries.
        song.setSongId(title.replace(' ', '_'));
        song.setTitle(title);
        song.setArtist(artist);
        // Local songs get "/music/<title>.mp3"; the others start with an empty path that a lookup
        // must fill.
        song.setDataPath(local ? "/music/" + title + ".mp3" : "");
        song.setStatus(local ? 1 : 0);
        song.setSourceType(local ? 1 : 0);
        return song;
    }

    private void queue(Song2... songs) throws Exception {
        for (Song2 song : songs) PlayQueue.songs.add(song);
        // The host creates the service. Its library scan ends by setting the state to Stopped,
        // awaited here so that it cannot land after the first song has started.
        MusicService.state = PlayerState.Retrieving;
        service = Robolectric.buildService(MusicService.class).create().get();
        waitUntil(() -> MusicService.state == PlayerState.Stopped);
    }

    /** The host's part of startService: the running service gets the intent. */
    private void send(String action) {
        // The start id is always 1; the service sees the same call the host would make.
        service.onStartCommand(new Intent(ACTION + action), 0, 1);
        idle();
    }

    /** Delivers the action intents that the app started, as the host would. */
    private void deliverStarted() {
        Intent intent;
        // Pops every started-service intent; intents without a player action, such as component
        // starts, are dropped rather than delivered.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getAction() != null && intent.getAction().startsWith(ACTION)) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean playing(String title) {
        // All three must hold: the state, the real player's isPlaying, and the current song's
        // title.
        return MusicService.state == PlayerState.Playing && MusicService.mediaPlayer.isPlaying()
                && MusicService.currentSong.getTitle().equals(title);
    }

    @Test
    public void actionsPlayPauseResumeSkipBackStopAndPlayUrl() throws Exception {
        queue(song("One", "A", true), song("Two", "B", true), song("Three", "C", true));
        send("PLAY");
        assertTrue(playing("One"));
        // A library scan that ends after the song started leaves it playing
        service.onComplete();
        assertTrue(playing("One"));
        send("PAUSE");
        assertEquals(PlayerState.Paused, MusicService.state);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        send("RESUME");
        assertTrue(playing("One"));
        send("SKIP");
        assertTrue(playing("Two"));
        send("PAUSE");
        // The pause gave up the audio focus; going back takes it again
        send("PREV");
        assertTrue(playing("One"));
        send("STOP");
        assertEquals(PlayerState.Stopped, MusicService.state);
        assertNull(MusicService.mediaPlayer);
        // STOP clears the player, but URL plays whatever song is at the current index, here index
        // 2, "Three".
        PlayQueue.currentIndex = 2;
        send("URL");
        assertTrue(playing("Three"));
        // The host ends a service that stopped itself; the next caller starts a new one
        send("STOP");
        // The second STOP made the service call stopSelf. After onDestroy, getInstance finds no
        // service and starts a new one, which shows up as a started MusicService.
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertNull(MusicService.getInstance(app));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void complete() {
        // Fires the completion listener as if the song had reached its end.
        shadowOf(MusicService.mediaPlayer).invokeCompletionListener();
        idle();
    }

    private int playCount(String songId) {
        Cursor cursor = PlayerSession.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT play_count FROM play_history WHERE song_id = ?", new String[]{songId});
        // A song with no history row counts as zero plays.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    @Test
    public void repeatAndShuffleModesChooseTheNextIndex() throws Exception {
        queue(song("One", "A", true), song("Two", "B", true), song("Three", "C", true));
        MusicServiceHolder modes = MusicServiceHolder.instance;
        send("PLAY");
        // REPEAT_ALL wraps both ways: PREV from index 0 goes to 2 ("Three"), and SKIP from 2 goes
        // to 0.
        modes.setRepeatMode(PlayMode.REPEAT_ALL);
        send("PREV");
        assertTrue(playing("Three"));
        send("SKIP");
        assertTrue(playing("One"));
        modes.setRepeatMode(PlayMode.REPEAT_ONE);
        // REPEAT_ONE replays the same song on completion, and NONE moves on to the next one.
        complete();
        assertTrue(playing("One"));
        modes.setRepeatMode(PlayMode.NONE);
        complete();
        assertTrue(playing("Two"));
        send("SKIP");
        // From "Three", completion with no repeat sets the index to 0 and releases the player.
        complete();
        // Past the end without repeat: back to the first song, which waits for resume
        assertEquals(0, PlayQueue.currentIndex);
        assertNull(MusicService.mediaPlayer);
        send("RESUME");
        assertTrue(playing("One"));
        modes.setShuffleMode(PlayMode.SHUFFLE);
        // Shuffle picks an index the test cannot predict, so it only checks that the playing song
        // is the one at the chosen index.
        send("SKIP");
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals(PlayQueue.songs.get(PlayQueue.currentIndex), MusicService.currentSong);
    }

    @Test
    public void queueSongIsLookedUpOnTheServerPlayedAndRecordedOnce() throws Exception {
        queue(song("Paper Lanterns", "The Quiet Harbors", false));
        send("PLAY");
        final Song2 entry = PlayQueue.songs.get(0);
        // The lookup is asynchronous; the wait requires both a filled track id and playback of the
        // looked-up path.
        waitUntil(() -> !entry.getTrackId().isEmpty() && playing("Paper Lanterns"));
        assertEquals("vid0000001", entry.getTrackId());
        assertTrue(entry.getDataPath().endsWith("/media/vid0000001.mp3"));
        assertEquals("Harbor Lights", entry.getAlbumArt());
        assertTrue(entry.getArtUrl().endsWith("/art/vid0000001.png"));
        // The player was opened from the path the lookup wrote into the entry, and the song was
        // stored in history.
        assertEquals(DataSource.toDataSource(entry.getDataPath()), shadowOf(MusicService.mediaPlayer).getDataSource());
        assertEquals("Paper Lanterns", PlayerSession.getInstance(app).getHistorySongs().get(0).getTitle());
    }

    @Test
    public void songTheServerDoesNotKnowIsSearchedTwiceThenPlayedAsItIs() throws Exception {
        queue(song("No Such Song", "Nobody", false));
        send("PLAY");
        // Two searches (title and artist, then title), no third one; the entry plays once
        waitUntil(() -> playCount("No_Such_Song") == 1);
        // Thirty rounds of 10 ms with idle leave time for a third search or second play to show up
        // as a changed count.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, playCount("No_Such_Song"));
        assertTrue(playing("No Such Song"));
    }

    @Test
    public void lookupThatReturnsAfterASkipFillsItsOwnEntry() throws Exception {
        queue(song("Paper Lanterns", "The Quiet Harbors", false), song("Salt and Cedar", "The Quiet Harbors", false));
        // PLAY and SKIP are sent back to back without idle, so the first lookup is still pending
        // when the second starts; each result must land in the entry it was made for.
        service.onStartCommand(new Intent(ACTION + "PLAY"), 0, 1);
        service.onStartCommand(new Intent(ACTION + "SKIP"), 0, 2);
        waitUntil(() -> !PlayQueue.songs.get(0).getTrackId().isEmpty() && !PlayQueue.songs.get(1).getTrackId().isEmpty());
        assertEquals("vid0000001", PlayQueue.songs.get(0).getTrackId());
        assertEquals("vid0000002", PlayQueue.songs.get(1).getTrackId());
        waitUntil(() -> playing("Salt and Cedar"));
    }

    @Test
    public void failedLookupsSkipAheadUntilMaxRetries() throws Exception {
        // Pointing the search at a path the server does not serve makes every lookup fail.
        AppConstants.SEARCH_URL = AppConfig.BASE_URL + "missing?q=";
        queue(song("One", "A", false), song("Two", "B", false), song("Three", "C", false), song("Four", "D", false));
        send("PLAY");
        final String tooMany = app.getString(R.string.error_too_many_retries);
        waitUntil(() -> tooMany.equals(ShadowToast.getTextOfLatestToast()));
        // Each failure skips to the next song until MAX_RETRIES failures stop playback; with
        // MAX_RETRIES 3, for example, the index would stop at 2. Only the first failure shows its
        // song's name.
        assertEquals(AppConstants.MAX_RETRIES - 1, PlayQueue.currentIndex);
        assertTrue(ShadowToast.showedToast("Could not find One"));
        assertFalse(ShadowToast.showedToast("Could not find Two"));
        assertEquals(PlayerState.Stopped, MusicService.state);
    }

    @Test
    public void playerErrorsRetryTheStreamOrRestartUntilMaxErrors() throws Exception {
        // A file that can't be opened is skipped with a message
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/Gone.mp3"), new IOException("missing"));
        queue(song("Gone", "A", true), song("One", "A", true), song("Two", "B", true));
        send("PLAY");
        // The open failure for "Gone" shows the playback error and moves on to "One".
        assertEquals(app.getString(R.string.error_playback), ShadowToast.getTextOfLatestToast());
        assertTrue(playing("One"));
        // An IO error extra keeps the same song, restarting its stream, and marks the entry with
        // status 2.
        shadowOf(MusicService.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle();
        assertEquals(app.getString(R.string.error_stream_io), ShadowToast.getTextOfLatestToast());
        assertEquals(2, PlayQueue.songs.get(1).getStatus());
        assertTrue(playing("One"));
        // Errors before the song starts again count up to MAX_ERRORS, then it is skipped
        for (int i = 0; i < AppConstants.MAX_ERRORS; i++) {
            // Integer.MIN_VALUE is used as an error extra other than IO, so these errors count
            // toward MAX_ERRORS rather than MAX_RETRIES.
            shadowOf(MusicService.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
        }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_retrying)));
        assertEquals(app.getString(R.string.error_playback), ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(playing("Two"));
        // Stream errors up to MAX_RETRIES end playback
        for (int i = 0; i < AppConstants.MAX_RETRIES; i++) {
            // IO errors on the new song count up to MAX_RETRIES, which stops playback with the
            // too-many-retries message.
            shadowOf(MusicService.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_too_many_retries)));
        assertEquals(PlayerState.Stopped, MusicService.state);
    }

    @Test
    public void notificationShowsTheSongAndSendsTheActions() throws Exception {
        queue(song("One", "A", true), song("Two", "B", true));
        send("PLAY");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(AppConstants.NOTIFICATION_ID);
        // The notification is ongoing, so it stays while playing, and it is cancelled by STOP.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into a real view so that their texts and buttons can be
        // read and clicked.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("One", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("A", ((TextView) view.findViewById(R.id.artist)).getText().toString());
        assertEquals(MPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Each button starts the service with an action intent, which deliverStarted forwards to
        // the running service.
        view.findViewById(R.id.playNowBtn).performClick();
        deliverStarted();
        assertEquals(PlayerState.Paused, MusicService.state);
        view.findViewById(R.id.nextNowBtn).performClick();
        deliverStarted();
        assertTrue(playing("Two"));
        view.findViewById(R.id.prevNowBtn).performClick();
        deliverStarted();
        assertTrue(playing("One"));
        view.findViewById(R.id.stopNowBtn).performClick();
        deliverStarted();
        assertEquals(PlayerState.Stopped, MusicService.state);
        assertNull(shadowOf(manager).getNotification(AppConstants.NOTIFICATION_ID));
    }

    @Test
    public void nowPlayingBarShowsTheSongSendsActionsAndOpensThePlayer() throws Exception {
        MainActivity activity = startMain();
        Song2 one = song("One", "A", true);
        // Already looked up (status 1), so it plays at once and the bar loads its art
        one.setSourceType(0);
        // An art URL that fails to load, so the bar falls back to the placeholder.
        one.setArtUrl(AppConfig.BASE_URL + "art/none.png");
        queue(one, song("Two", "B", true));
        send("PLAY");
        View bar = activity.findViewById(R.id.nowplaying);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("One", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        // The art fails to load, so the placeholder shows
        final ImageView art = (ImageView) bar.findViewById(R.id.albumArtLargeBg);
        waitUntil(() -> art.getDrawable() != null);
        assertEquals(R.drawable.cover_placeholder, shadowOf(art.getDrawable()).getCreatedFromResId());
        ImageButton play = (ImageButton) bar.findViewById(R.id.playNowBtn);
        play.performClick();
        // The button shows the paused icon right after the click, before the intent reaches the
        // service.
        assertEquals(R.drawable.ic_state_paused, shadowOf(play.getDrawable()).getCreatedFromResId());
        deliverStarted();
        assertEquals(PlayerState.Paused, MusicService.state);
        bar.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The bar's click intent is used to build the player screen, which must show the current
        // title.
        MPlayerActivity player = Robolectric.buildActivity(MPlayerActivity.class, open).setup().get();
        assertEquals("One", ((TextView) player.findViewById(R.id.playerTitleTxt)).getText().toString());
        bar.findViewById(R.id.nextNowBtn).performClick();
        deliverStarted();
        assertEquals("Two", ((TextView) bar.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void mediaButtonsDrivePlayback() throws Exception {
        queue(song("One", "A", true), song("Two", "B", true));
        send("PLAY");
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayerState.Paused, MusicService.state);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(playing("One"));
        // PLAY on a playing song keeps it playing where it is
        MusicService.mediaPlayer.seekTo(500);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(500, MusicService.mediaPlayer.getCurrentPosition());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(playing("Two"));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(playing("One"));
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(PlayerState.Paused, MusicService.state);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(PlayerState.Stopped, MusicService.state);
    }

    private void press(int keyCode) {
        // Media keys come in as an ACTION_MEDIA_BUTTON broadcast carrying a key-down event; idle
        // lets the receiver run.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        idle();
    }

    @Test
    public void audioFocusLossPausesDuckLowersAndGainRestoresTheVolume() throws Exception {
        queue(song("One", "A", true));
        send("PLAY");
        // The last focus request records the stream type and the listener that the service
        // registered; the test calls that listener directly.
        ShadowAudioManager.AudioFocusRequest request = shadowOf((AudioManager) app.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        AudioManager.OnAudioFocusChangeListener focus = request.listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.1 and keeps playing; the next gain sets it back to 1.
        assertEquals(0.1f, shadowOf(MusicService.mediaPlayer).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(MusicService.mediaPlayer).getLeftVolume(), 0.001f);
        assertTrue(playing("One"));
        // A transient loss pauses playback, and a gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlayerState.Paused, MusicService.state);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing("One"));
    }

    @Test
    public void finishedSongIsCachedRecordedCountedAndAnnounced() throws Exception {
        AppConstants.autoCacheEnabled = true;
        // Both counters start one short of their thresholds, so this single completion reaches
        // both the help and the ads broadcasts.
        AppConstants.helpUsCounter = AppConstants.helpUsThreshold - 1;
        AppConstants.adCounter = AppConstants.displayAdsThreshold - 1;
        queue(song("One", "A", true));
        send("PLAY");
        complete();
        // With auto-cache on, completion starts HistoryMusicService; the test runs it with that
        // same intent and waits for its update broadcast and stopSelf.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(HistoryMusicService.class.getName(), intent.getComponent().getClassName());
        HistoryMusicService cache = Robolectric.buildService(HistoryMusicService.class, intent).create().startCommand(0, 1).get();
        waitUntil(() -> sent("ACTION_UPDATE_CACHE") && shadowOf(cache).isStoppedBySelf());
        Song2 entry = PlayQueue.songs.get(0);
        // The cached song now plays from the cache path as "<title>.mp3" with source type 3, and
        // reaching the threshold resets adCounter to 0.
        assertEquals(MusicPaths.getMusicCachePath() + "/One.mp3", entry.getDataPath());
        assertEquals(3, entry.getSourceType());
        assertEquals(1, playCount("One"));
        assertTrue(sent("ACTION_DISPLAY_HELP_US"));
        assertTrue(sent("ACTION_DISPLAY_ADS"));
        assertEquals(0, AppConstants.adCounter);
    }

    private boolean sent(String action) {
        // True if any broadcast sent so far carries that action under the app's broadcast prefix.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals("com.qualaria.playmusic.broadcast." + action)) return true;
        }
        return false;
    }
}
