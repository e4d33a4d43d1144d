/*
 * Takes a song passed in the start intent and saves it on a background thread. The song is
 * prepared, marked as an offline file under the music cache folder, and added to play history. If
 * the current play-queue entry has the same song id, it gets the same offline fields. Each save
 * also raises the shared static counters in AppConstants, which can trigger help and ad
 * broadcasts. A cache-update broadcast follows, then the service stops itself.
 */
package com.qualaria.playmusic.tictoe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.fragment.PlayQueue;
import com.qualaria.playmusic.model.Song2;

public class HistoryMusicService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // If the extra is not a Song2, the cast throws here and the catch stops the service
            // before any thread starts.
            Song2 song = (Song2) intent.getSerializableExtra("mp3info");
            // onStartCommand runs on the main thread, so preparing and saving happen on a new
            // thread.
            Thread thread = new Thread(new SaveSongTask(song));
            thread.start();
        } catch (Exception e) {
            stopSelf();
        }

        // The default return keeps the service sticky until its work is done.
        return super.onStartCommand(intent, flags, startId);
    }

    class SaveSongTask implements Runnable {
        private Song2 song;

        public SaveSongTask(Song2 song) {
            this.song = song;
        }

        @Override
        public void run() {
            this.song.prepare();

            saveSong(song);
            // stopSelf comes after saveSong, so the service stays started until saving finishes.
            stopSelf();
        }
    }

    private void saveSong(Song2 song) {
        // The id "42" gives the music cache path, then "/42", then the extension.
        String path = MusicPaths.getMusicCachePath() + "/" + song.getSongId() + AppConstants.fileExtension;

        song.setOnline(false);
        song.setSourceType(3);
        song.setCreatedTime(String.valueOf(System.currentTimeMillis()));
        song.setDataPath(path);
        song.setUpdatedTime(String.valueOf(System.currentTimeMillis()));

        // keep the currently queued entry in sync with the saved song
        try {
            // The size checks stop get() from reading past the end of the queue, and the empty
            // catch means syncing the queue never blocks the rest of the save.
            if (PlayQueue.songs.size() > 0 && PlayQueue.songs.size() > PlayQueue.currentIndex) {
                // Ids match ignoring case, and the created time is not copied to the queue entry.
                if (PlayQueue.songs.get(PlayQueue.currentIndex).getSongId().equalsIgnoreCase(song.getSongId())) {
                    PlayQueue.songs.get(PlayQueue.currentIndex).setOnline(false);
                    PlayQueue.songs.get(PlayQueue.currentIndex).setSourceType(3);
                    PlayQueue.songs.get(PlayQueue.currentIndex).setDataPath(path);
                    PlayQueue.songs.get(PlayQueue.currentIndex).setUpdatedTime(String.valueOf(System.currentTimeMillis()));
                }
            }
        } catch (Exception e) {
        }

        try {
            // update for play history
            PlayerSession.getInstance(this.getApplicationContext()).addToHistory(song);

            // update for ad: each cached song counts once towards the help and ad thresholds
            AppConstants.helpUsCounter++;
            AppConstants.adCounter++;
            // With a threshold of 5, the fifth save sends the help broadcast and resets the count
            // to 0.
            if (AppConstants.helpUsCounter >= AppConstants.helpUsThreshold) {
                AppConstants.helpUsCounter = 0;
                sendDisplayHelpUs();
            }

            // With loadAdsAt 3 and displayAdsThreshold 5, save 3 asks for ads to load and save 5
            // displays them and restarts the cycle.
            if (AppConstants.adCounter == AppConstants.loadAdsAt) {
                sendLoadAds();
            } else if (AppConstants.adCounter >= AppConstants.displayAdsThreshold) {
                AppConstants.adCounter = 0;
                sendDisplayAds();
            }
        } catch (Exception e) {
        }

        // This call sits outside the try, so it still runs if the history or counter code throws.
        sendUpdateCache();
    }

    /**
     * Each sender broadcasts an action-only intent through the application context, leaving
     * receivers to react.
     */
    public void sendUpdateCache() {
        Intent intent = new Intent("com.qualaria.playmusic.broadcast.ACTION_UPDATE_CACHE");
        this.getApplicationContext().sendBroadcast(intent);
    }

    public void sendLoadAds() {
        Intent intent = new Intent("com.qualaria.playmusic.broadcast.ACTION_LOAD_ADS");
        this.getApplicationContext().sendBroadcast(intent);
    }

    public void sendDisplayAds() {
        Intent intent = new Intent("com.qualaria.playmusic.broadcast.ACTION_DISPLAY_ADS");
        this.getApplicationContext().sendBroadcast(intent);
    }

    public void sendDisplayHelpUs() {
        Intent intent = new Intent("com.qualaria.playmusic.broadcast.ACTION_DISPLAY_HELP_US");
        this.getApplicationContext().sendBroadcast(intent);
    }
}
