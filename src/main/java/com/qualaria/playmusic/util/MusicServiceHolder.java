/*
 * Keeps the player settings behind one shared holder. getInstance creates it on first use and
 * binds the application context, through which every preference read and write goes; each call
 * opens the same private preferences file and writes with commit. setShowAds and setShowHelp also
 * copy their value into static AppConstants flags. Regions fall back to the first entry of
 * AppUtils.buildChoices when nothing is stored, and shuffle and repeat start at PlayMode.NONE with
 * each new holder.
 */
package com.qualaria.playmusic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualaria.playmusic.helper.PlayMode;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.model.CurrentUser;
import com.qualaria.playmusic.musicplayer.MusicService;

/**
 * The user's player settings: the two chosen regions and the switches of the settings screen are
 * stored in SharedPreferences, the shuffle and repeat modes live in memory.
 */
public class MusicServiceHolder {
    /**
     * Public and assignable, so a holder put here without getInstance has no context until
     * getInstance is called.
     */
    public static MusicServiceHolder instance;

    private static final String PREFS_NAME = "music_service_holder";
    private static final String KEY_REGION_ID = "region_id";
    private static final String KEY_REGION_NAME = "region_name";
    private static final String KEY_REGION_YOUTUBE_ID = "region_youtube_id";
    private static final String KEY_REGION_YOUTUBE_NAME = "region_youtube_name";
    private static final String KEY_CHECKED_FLAG = "checked_flag";
    private static final String KEY_SHOW_ADS = "show_ads";
    private static final String KEY_SHOW_HELP = "show_help";
    private static final String KEY_REGION_CHANGED = "region_changed";
    private static final String KEY_REGION_YOUTUBE_CHANGED = "region_youtube_changed";
    private static final String KEY_AUTO_CACHE_SONG = "auto_cache_song";
    private static final String KEY_AUTO_PLAY_SONG = "auto_play_song";
    private static final String KEY_NUMBER_MOST_LISTEN = "number_most_listen";
    private static final String KEY_SOURCE_ID = "source_id";
    private static final String KEY_SONG_JSON = "song_json";

    /**
     * Null until getInstance runs; prefs() and getService() need it set.
     */
    private Context context;
    private int shuffleMode = PlayMode.NONE;
    private int repeatMode = PlayMode.NONE;

    public MusicServiceHolder() {
    }

    /**
     * Creates the holder on first use. A holder made with the no-arg constructor gets its
     * context here.
     */
    public static MusicServiceHolder getInstance(Context context) {
        if (instance == null) {
            instance = new MusicServiceHolder();
        }
        // The first context given is kept; later calls ignore theirs.
        if (instance.context == null) {
            // The application context outlives any activity, so holding it statically keeps no
            // screen alive.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Looked up by name on each call; the platform returns the same instance for the same name
        // within a process.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored region, or the first region of the list when none is stored.
     */
    private CurrentUser readItem(String idKey, String nameKey) {
        SharedPreferences prefs = prefs();
        // Only the presence of the id key is tested, not of the name key.
        if (!prefs.contains(idKey)) {
            // The region array must not be empty, or get(0) throws; only id and name are copied,
            // not the list entry itself.
            CurrentUser first = AppUtils.buildChoices(context, null).get(0);
            return new CurrentUser(first.getId(), first.getName());
        }
        return new CurrentUser(prefs.getString(idKey, ""), prefs.getString(nameKey, ""));
    }

    private void writeItem(String idKey, String nameKey, CurrentUser item) {
        // commit writes to disk before returning, on the calling thread.
        prefs().edit().putString(idKey, item.getId()).putString(nameKey, item.getName()).commit();
    }

    private void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void setRegion(CurrentUser region) {
        writeItem(KEY_REGION_ID, KEY_REGION_NAME, region);
    }

    public CurrentUser getRegion() {
        return readItem(KEY_REGION_ID, KEY_REGION_NAME);
    }

    public void setRegionYoutube(CurrentUser region) {
        writeItem(KEY_REGION_YOUTUBE_ID, KEY_REGION_YOUTUBE_NAME, region);
    }

    public CurrentUser getRegionYoutube() {
        return readItem(KEY_REGION_YOUTUBE_ID, KEY_REGION_YOUTUBE_NAME);
    }

    public void setCheckedFlag(boolean checked) {
        putBoolean(KEY_CHECKED_FLAG, checked);
    }

    public void setShowAds(boolean show) {
        putBoolean(KEY_SHOW_ADS, show);
        // Also set in memory, so code reading AppConstants.adsEnabled sees the change without a
        // preference read.
        AppConstants.adsEnabled = show;
    }

    public void setShowHelp(boolean show) {
        putBoolean(KEY_SHOW_HELP, show);
        AppConstants.showHelpEnabled = show;
    }

    public void setRegionChanged(boolean changed) {
        putBoolean(KEY_REGION_CHANGED, changed);
    }

    public void setRegionYoutubeChanged(boolean changed) {
        putBoolean(KEY_REGION_YOUTUBE_CHANGED, changed);
    }

    public void setAutoCacheSong(boolean autoCache) {
        putBoolean(KEY_AUTO_CACHE_SONG, autoCache);
    }

    public boolean isAutoCacheSong() {
        // Both auto switches read false until set.
        return prefs().getBoolean(KEY_AUTO_CACHE_SONG, false);
    }

    public boolean getAutoCache() {
        return isAutoCacheSong();
    }

    public void setAutoPlaySong(boolean autoPlay) {
        putBoolean(KEY_AUTO_PLAY_SONG, autoPlay);
    }

    public boolean isAutoPlaySong() {
        return prefs().getBoolean(KEY_AUTO_PLAY_SONG, false);
    }

    /**
     * 0 means not set yet.
     */
    public void setNumberMostListen(int number) {
        prefs().edit().putInt(KEY_NUMBER_MOST_LISTEN, number).commit();
    }

    public int getNumberMostListen() {
        // An unset value and a stored 0 both read as 0.
        return prefs().getInt(KEY_NUMBER_MOST_LISTEN, 0);
    }

    public void setSourceId(String sourceId) {
        prefs().edit().putString(KEY_SOURCE_ID, sourceId).commit();
    }

    public void setSongJson(String json) {
        prefs().edit().putString(KEY_SONG_JSON, json).commit();
    }

    public String getSongJson() {
        return prefs().getString(KEY_SONG_JSON, "");
    }

    /**
     * Shuffle and repeat live only in this object; they are not written to preferences.
     */
    public int getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * The running service; null on the first call, which only starts it.
     */
    public MusicService getService() {
        // Passes the application context held here, so getInstance must have run first.
        return MusicService.getInstance(context);
    }
}
