/*
 * Each fetch overload creates a FetchTask, tagged with one of three kinds and given a URL, and
 * executes it. The task's doInBackground runs a GET and reads the whole body, or stores an error
 * code and returns null. onPostExecute then runs on the main thread and calls one listener method,
 * picked from the kind and from whether the body is null. errorCode is written only in the
 * background step and read only in onPostExecute, whose ordering AsyncTask provides. No state is
 * shared between tasks.
 */
package com.qualaria.playmusic.util;

import android.content.Context;
import android.os.AsyncTask;

import com.qualaria.playmusic.config.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches JSON from the song server in the background and hands the body (or the error code:
 * the HTTP status, or -1 when the request failed) to the listener on the main thread.
 */
public class SongFetcher {

    /**
     * Kind tags choose the callback pair in onPostExecute; any value other than SONGS or SEARCH
     * goes to the single-song pair.
     */
    private static final int SONGS = 0;
    private static final int SEARCH = 1;
    private static final int SONG = 2;

    /**
     * Fetches the app's song list -> onSongsJsonFetched / onSongsFetchFailed.
     */
    public static void fetch(Context context, SongFetchListener listener) {
        // SONGS_URL is read when the call is made, so a later change to it affects only later
        // fetches.
        new FetchTask(SONGS, AppConstants.SONGS_URL, null, listener).execute();
    }

    /**
     * Searches songs for a keyword -> onSongsFetched / onFetchFailed.
     */
    public static void fetch(Context context, String keyword, SongFetchListener listener) {
        // The keyword is URL-encoded and appended to SEARCH_URL, so "paper lanterns" requests
        // SEARCH_URL + "paper+lanterns".
        new FetchTask(SEARCH, AppConstants.SEARCH_URL, keyword, listener).execute();
    }

    /**
     * Fetches one song from the given URL -> onSongFetched / onSongFetchError.
     */
    public static void fetch(Context context, SongFetchListener listener, String url) {
        // Here the URL is used exactly as given, since a null keyword means nothing is appended.
        new FetchTask(SONG, url, null, listener).execute();
    }

    /**
     * AsyncTask instances can run only once, so every request builds a new task.
     */
    private static class FetchTask extends AsyncTask<Void, Void, String> {
        private int kind;
        private String url;
        private String keyword;
        private SongFetchListener listener;
        /**
         * Meaningful only when doInBackground returned null: an HTTP status other than 200, or -1
         * for an IOException.
         */
        private int errorCode;

        FetchTask(int kind, String url, String keyword, SongFetchListener listener) {
            this.kind = kind;
            this.url = url;
            this.keyword = keyword;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                // A null keyword leaves the address as the plain URL.
                String address = keyword == null ? url : url + URLEncoder.encode(keyword, "UTF-8");
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setRequestMethod("GET");
                // getResponseCode sends the request; connection failures throw IOException and end
                // up as -1 below.
                int status = connection.getResponseCode();
                // Every status other than 200 counts as failure, including other 2xx codes, so a
                // 404 reaches the listener as 404.
                if (status != HttpURLConnection.HTTP_OK) {
                    errorCode = status;
                    return null;
                }
                // Read the whole body
                InputStream in = connection.getInputStream();
                // Chunks of up to 4096 bytes are gathered until read returns -1 at the end of the
                // stream.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            } catch (IOException e) {
                errorCode = -1;
                return null;
            } finally {
                // Runs on both the success path and the failure path, so the connection is
                // released either way.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String body) {
            // A non-null body is the success case for each kind; null routes errorCode to that
            // kind's failure method.
            if (kind == SONGS) {
                if (body != null) listener.onSongsJsonFetched(body);
                else listener.onSongsFetchFailed(errorCode);
            } else if (kind == SEARCH) {
                if (body != null) listener.onSongsFetched(body);
                else listener.onFetchFailed(errorCode);
            } else {
                if (body != null) listener.onSongFetched(body);
                else listener.onSongFetchError(errorCode);
            }
        }
    }
}
