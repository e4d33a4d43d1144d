package com.qualaria.playmusic.task;

/**
 * Steps of a HistoryLoadTask. Each does nothing until overridden.
 */
public abstract class HistoryLoadListener {

    /** Before the load, on the main thread. */
    public void onLoadStart() {
    }

    /** In the background. */
    public void onLoadData() {
    }

    /** After the load, on the main thread. */
    public void onLoadFinished() {
    }

    /** Before the load, on the main thread, after onLoadStart. */
    public void onTaskStart() {
    }

    /** In the background, after onLoadData. */
    public void onClearPlayer() {
    }

    /** After the load, on the main thread, after onLoadFinished. */
    public void onTaskComplete() {
    }
}
