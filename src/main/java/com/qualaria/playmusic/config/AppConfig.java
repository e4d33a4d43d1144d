package com.qualaria.playmusic.config;

/**
 * Build-time switches of the app. Non-final, so a host (or a test) may change them before use.
 */
public class AppConfig {
    // Songs play through MusicService; false plays them in the YouTube panel instead
    public static boolean useMusicService = true;
    public static boolean actionBarEnabled = true;
    public static boolean useNewLayout = false;
    public static boolean isDebug = false;
    public static String YOUTUBE_API_KEY = "";
    // The song server; the URLs in AppConstants are built from it
    public static String BASE_URL = "http://localhost:8765/";
}
