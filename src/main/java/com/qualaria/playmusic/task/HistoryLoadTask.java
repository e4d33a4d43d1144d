package com.qualaria.playmusic.task;

import android.os.AsyncTask;

/**
 * Runs a HistoryLoadListener's steps: the start ones before, the data ones in the background and
 * the finish ones after. A null listener makes it do nothing.
 */
public class HistoryLoadTask extends AsyncTask<Void, Void, Void> {

    private HistoryLoadListener listener;

    public HistoryLoadTask(HistoryLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadStart();
            listener.onTaskStart();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (listener != null) {
            listener.onLoadData();
            listener.onClearPlayer();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onLoadFinished();
            listener.onTaskComplete();
        }
    }
}
