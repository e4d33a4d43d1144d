/*
 * Process-wide constants, plus mutable static flags, counters and thresholds that screens and
 * services read and change directly.
 */
package com.qualaria.playmusic.config;

/**
 * Shared constants and the app-wide flags and counters that the screens and services change.
 */
public class AppConstants {
    public static final boolean ALBUM_ART_ENABLED = true;
    public static final int COUNTDOWN_START = 3;
    public static final int MAX_ERRORS = 3;
    public static final int MAX_RETRIES = 3;
    public static final int NOTIFICATION_ID = 1;
    // Server URLs, built from AppConfig.BASE_URL
    public static String SONG_INFO_URL = AppConfig.BASE_URL + "song?id=";
    public static String SONGS_URL = AppConfig.BASE_URL + "songs";
    public static String SEARCH_URL = AppConfig.BASE_URL + "search?q=";
    // Background service timer, in milliseconds
    public static final int TICK_DELAY = 1000;
    public static final int TICK_PERIOD = 1000;
    public static final String YOUTUBE_PAUSE_KEY = "youtube_pause";

    /**
     * Unlike the constants above, everything from here on is non-final shared state that any code
     * may change at runtime, with no synchronisation.
     */
    public static int adCounter = 0;
    public static boolean adsEnabled = false;
    public static boolean appVisible = true;
    public static boolean autoCacheEnabled = false;
    public static boolean autoCacheSongEnabled = false;
    public static String cacheFolder = "PlayMusicCache";
    public static String defaultKeyword = "";
    public static int defaultNumberMostListen = 20;
    public static int displayAdsThreshold = 5;
    public static String fileExtension = ".mp3";
    public static int helpUsCounter = 0;
    public static int helpUsThreshold = 10;
    public static boolean isFreeVersion = true;
    public static int loadAdsAt = 3;
    public static int offscreenLimit = 1;
    public static int refreshInterval = 5;
    public static boolean saveToCache = true;
    public static int serviceCountdown = 3;
    public static boolean showHelpEnabled = false;
    public static boolean showMoreApps = true;
    public static boolean showThumbnails = false;
}
