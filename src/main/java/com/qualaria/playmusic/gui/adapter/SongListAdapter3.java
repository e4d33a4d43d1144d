package com.qualaria.playmusic.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.util.FormatUtils;

import java.util.List;

/**
 * The History and Library rows: SongListAdapter's rows with what it hides shown again, the more
 * button that opens the song menu and, as TrackListAdapter shows them, duration and order.
 */
public class SongListAdapter3 extends SongListAdapter {

    public SongListAdapter3(Context context, List<Song> songs, View.OnClickListener itemClickListener, View.OnClickListener moreClickListener, int listId) {
        super(context, songs, itemClickListener, moreClickListener, listId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) vi.getTag();
        Song song = (Song) getItem(position);

        holder.orderTxt.setText(String.valueOf(position + 1));
        holder.durationTxt.setText(FormatUtils.formatDuration(song.getDuration() * 1000));
        holder.durationTxt.setVisibility(View.VISIBLE);
        holder.orderTxt.setVisibility(View.VISIBLE);
        holder.moreLayout.setVisibility(View.VISIBLE);
        return vi;
    }
}
