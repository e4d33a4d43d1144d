/*
 * Runs a library scan on a background thread and then reports completion on the main thread
 * through Callback. Subclasses override scan; the base scan returns null without doing any work.
 */
package com.qualaria.playmusic.musicplayer;

import android.os.AsyncTask;

public class MediaScanTask extends AsyncTask<Void, Void, Void> {

    public interface Callback {
        void onComplete();
    }

    MusicLibrary library;
    Callback callback;

    public MediaScanTask(MusicLibrary library, Callback callback) {
        this.library = library;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return scan(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finish(result);
    }

    protected Void scan(Void... params) {
        return null;
    }

    protected void finish(Void aVoid) {
        // Runs on the main thread after scan returns; callback must be non-null here.
        callback.onComplete();
    }
}
