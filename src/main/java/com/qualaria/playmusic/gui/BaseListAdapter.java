package com.qualaria.playmusic.gui;

import android.content.Context;
import android.widget.BaseAdapter;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.util.ImageLoader;

/**
 * Base of the song list adapters: holds the shared image loader and the title highlight color.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected ImageLoader imageLoader;

    private int highlightColor;

    public BaseListAdapter(Context context) {
        this.imageLoader = ImageLoader.get(context);
        this.highlightColor = context.getResources().getColor(R.color.gui_highlight_text);
    }

    /**
     * Color of the song titles in the rows.
     */
    public int getHighlightColor() {
        return highlightColor;
    }
}
