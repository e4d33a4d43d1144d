/*
 * Binds a list of Song items to SongRowView rows showing the title, the author and a cached
 * marker, with thumbnails drawn through the inherited imageLoader. Each bind hides the duration,
 * order number, more button and current-song icon. It also tags the more button with
 * "listId,position", so one listener shared across lists can tell both the list and the row.
 * Recycled rows reuse a ViewHolder kept as the view's tag.
 */
package com.qualaria.playmusic.gui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.gui.BaseListAdapter;
import com.qualaria.playmusic.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseListAdapter {
    private Context context;
    private List<Song> songs;

    private int defaultColor = -1;
    private boolean showCheckbox = true;

    private boolean isCurrent = false;

    /**
     * Written into each more button's tag ahead of the row position.
     */
    private int listId;

    private View.OnClickListener itemClickListener;
    private View.OnClickListener moreClickListener;

    public SongListAdapter(Context context, List<Song> songs, View.OnClickListener itemClickListener, View.OnClickListener moreClickListener, int listId) {
        super(context);
        this.context = context;
        this.songs = songs;
        this.itemClickListener = itemClickListener;
        this.moreClickListener = moreClickListener;
        this.listId = listId;
    }

    @Override
    public int getCount() {
        // A null or empty list reports no rows.
        if (songs == null || songs.isEmpty()) {
            return 0;
        } else {
            return songs.size();
        }
    }

    @Override
    public Object getItem(int pos) {
        return songs.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // All ids are 0, so rows are identified by position only.
        return 0;
    }

    static class ViewHolder {
        ImageView thumbnailImg;
        ImageView voteImg;
        TextView titleTxt;
        TextView authorTxt;
        TextView durationTxt;
        TextView orderTxt;
        ImageView currentSongImg;
        RelativeLayout moreLayout;
        RelativeLayout orderLayout;
        TextView cachedTextView;
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;


        // Views are looked up once per new row; the more listener is attached here because it does
        // not change between binds.
        if (convertView == null) {

            vi = new SongRowView(context, itemClickListener);

            holder = new ViewHolder();
            holder.thumbnailImg = (ImageView) vi.findViewById(R.id.thumbnailImg);
            holder.voteImg = (ImageView) vi.findViewById(R.id.voteYoutubeImg);
            holder.titleTxt = (TextView) vi.findViewById(R.id.titleYoutubeTxt);
            holder.durationTxt = (TextView) vi.findViewById(R.id.durationYoutubeTxt);
            holder.authorTxt = (TextView) vi.findViewById(R.id.authorYoutubeTxt);
            holder.currentSongImg = (ImageView) vi.findViewById(R.id.currentSongImage);
            holder.orderTxt = (TextView) vi.findViewById(R.id.orderTopSongTxt);
            holder.moreLayout = (RelativeLayout) vi.findViewById(R.id.moreFunctionLayout);
            holder.orderLayout = (RelativeLayout) vi.findViewById(R.id.orderLayout);
            holder.cachedTextView = (TextView) vi.findViewById(R.id.cachedTextView);

            holder.moreLayout.setOnClickListener(moreClickListener);

            vi.setTag(holder);

        } else holder = (ViewHolder) vi.getTag();

        //change color


        ViewUtils.setTextColor(holder.titleTxt, getHighlightColor());
        if (isCurrent) {
            holder.titleTxt.setTextColor(context.getResources().getColor(R.color.bg_white_light));
            holder.thumbnailImg.setImageResource(R.drawable.niot3fu6wiv65yjgbvmtlvu6cy8w2th3kp0jd5a6b);
        }

        Song song = songs.get(position);

        // Both branches set the visibility and the color, so a recycled row never keeps the
        // previous song's cached look.
        if(song.isCached())  {
            holder.cachedTextView.setVisibility(View.VISIBLE);
            holder.orderTxt.setTextColor(context.getResources().getColor(R.color.text_green_high_light));
        } else {
            holder.cachedTextView.setVisibility(View.GONE);
            holder.orderTxt.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        // Thumbnails load only when the global flag is on and a loader has been set.
        if(AppConstants.showThumbnails && imageLoader != null) {
            String songPath = song.getPath();

            // The highlighted thumbnail variant is used when isCurrent is set.
            if (!isCurrent) {
                imageLoader.loadThumbnail(songPath, holder.thumbnailImg);
            } else {
                imageLoader.loadThumbnailHighlighted(songPath, holder.thumbnailImg);
            }
        }

        holder.titleTxt.setText(song.getTitle());
        holder.authorTxt.setText(song.getAuthor());

        // Hidden on every bind whatever the song, so rows from this adapter never show a duration,
        // order number, more button or current-song icon.
        holder.durationTxt.setVisibility(View.GONE);
        holder.orderTxt.setVisibility(View.GONE);
        holder.moreLayout.setVisibility(View.GONE);

        // The tag format is listId, a comma, then the position: listId 3 and position 5 give
        // "3,5".
        holder.moreLayout.setTag(new StringBuilder(String.valueOf(listId)).append(",").append(position).toString());

        holder.currentSongImg.setVisibility(View.GONE);

        ((SongRowView) vi).setPosition(position);

        return vi;
    }

    /**
     * Only swaps the reference; getCount and getView read the new list from their next call on.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }
}
