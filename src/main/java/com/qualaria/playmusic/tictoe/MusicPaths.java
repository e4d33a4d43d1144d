/*
 * Builds paths under the shared public Music directory. The cache path appends
 * AppConstants.cacheFolder after a separator, with no trailing separator.
 */
package com.qualaria.playmusic.tictoe;

import android.os.Environment;

import com.qualaria.playmusic.config.AppConstants;

import java.io.File;

/** Helper to get common music paths. */
public class MusicPaths {

    public static String getMusicDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + File.separator;
    }

    public static String getMusicCachePath() {
        return getMusicDirectory() + AppConstants.cacheFolder;
    }
}
