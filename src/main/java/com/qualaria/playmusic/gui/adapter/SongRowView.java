package com.qualaria.playmusic.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qualaria.playmusic.R;

/**
 * One song row (layout song_row). The adapters keep their view holder in the tag, so the row
 * position is kept in a field; a click listener reads it with getPosition().
 */
public class SongRowView extends LinearLayout {

    private int position;

    public SongRowView(Context context, View.OnClickListener itemClickListener) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.song_row, this, true);
        // Without a listener the row stays unclickable, so the list's item clicks still work.
        if (itemClickListener != null) {
            setOnClickListener(itemClickListener);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
