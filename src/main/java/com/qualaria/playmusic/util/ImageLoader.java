package com.qualaria.playmusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.qualaria.playmusic.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures into image views in the background: album art from an URL, or the picture
 * embedded in a song file for thumbnails. A view shows the placeholder when there is nothing to
 * load or the load fails.
 */
public class ImageLoader {
    // Translucent tint over the thumbnail of the current song
    private static final int HIGHLIGHT_COLOR = 0x6633b5e5;

    private static ImageLoader instance;

    /**
     * The source each view waits for. Only the latest request of a view is shown, and reset()
     * drops all waiting requests.
     */
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    public static ImageLoader get(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Forgets the waiting requests, so their pictures no longer reach the views.
     */
    public void reset() {
        requests.clear();
    }

    /**
     * Downloads the picture at url into the view.
     */
    public void load(String url, ImageView view) {
        start(url, view, false);
    }

    /**
     * Shows the picture embedded in the song at path (a file or an URL).
     */
    public void loadThumbnail(String path, ImageView view) {
        view.clearColorFilter();
        start(path, view, true);
    }

    /**
     * Same as loadThumbnail, with a highlight tint for the current song.
     */
    public void loadThumbnailHighlighted(String path, ImageView view) {
        view.setColorFilter(HIGHLIGHT_COLOR, PorterDuff.Mode.SRC_ATOP);
        start(path, view, true);
    }

    private void start(String source, ImageView view, boolean embedded) {
        if (source == null || source.length() == 0) {
            requests.remove(view);
            view.setImageResource(R.drawable.cover_placeholder);
            return;
        }
        requests.put(view, source);
        new LoadTask(source, view, embedded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static Bitmap embeddedPicture(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            byte[] data = retriever.getEmbeddedPicture();
            return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException e) {
            // A path the retriever cannot open
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String source;
        private final ImageView view;
        private final boolean embedded;

        LoadTask(String source, ImageView view, boolean embedded) {
            this.source = source;
            this.view = view;
            this.embedded = embedded;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return embedded ? embeddedPicture(source) : download(source);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Dropped when reset() ran or the view was given another source meanwhile
            if (!source.equals(requests.get(view))) return;
            requests.remove(view);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.cover_placeholder);
            }
        }
    }
}
