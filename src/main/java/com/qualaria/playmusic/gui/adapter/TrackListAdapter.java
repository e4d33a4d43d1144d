/*
 * Shows each Song as a SongRowView row with a 1-based order number, the title, a formatted author,
 * the duration and cover art decoded from the audio file. Views are created once per row and
 * reused through a ViewHolder kept in the view's tag. The more button carries the row position as
 * its tag, so its single shared listener can find the track.
 */
package com.qualaria.playmusic.gui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.gui.BaseListAdapter;
import com.qualaria.playmusic.util.FormatUtils;
import com.qualaria.playmusic.util.ViewUtils;

import java.util.List;

/**
 * List adapter for Song rows built on SongRowView, using the view-holder pattern.
 */
public class TrackListAdapter extends BaseListAdapter {

    private Context context;

    private List<Song> tracks;

    private boolean showCheckbox = true;

    private View.OnClickListener itemClickListener;
    private View.OnClickListener moreClickListener;

    private View.OnClickListener orderClickListener;

    public TrackListAdapter(Context context, List<Song> tracks, View.OnClickListener itemClickListener, View.OnClickListener moreClickListener, View.OnClickListener orderClickListener, boolean showCheckbox) {
        super(context);

        this.context = context;
        this.tracks = tracks;
        this.itemClickListener = itemClickListener;
        this.orderClickListener = orderClickListener;
        this.moreClickListener = moreClickListener;
        this.showCheckbox = showCheckbox;

    }

    public int getCount() {
        // Null and empty lists both give zero rows.
        if (this.tracks == null || this.tracks.isEmpty()) {
            return 0;
        } else {
            return this.tracks.size();
        }
    }

    public Object getItem(int pos) {
        return tracks.get(pos);
    }

    public long getItemId(int pos) {
        // Constant 0 for every row; items are identified by position.
        return 0;
    }

    static class ViewHolder {
        TextView titleTxt;
        TextView authorTxt;
        TextView durationTxt;
        ImageView thumbnailImg;
        TextView orderTxt;
        RelativeLayout moreFunctionLayout;
        RelativeLayout orderLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;
        // Lookups and the more listener happen only when a row is first built; recycled rows skip
        // straight to binding.
        if (convertView == null) {
            vi = new SongRowView(this.context, itemClickListener);

            holder = new ViewHolder();
            holder.titleTxt = (TextView) vi.findViewById(R.id.titleYoutubeTxt);
            holder.authorTxt = (TextView) vi.findViewById(R.id.authorYoutubeTxt);
            holder.durationTxt = (TextView) vi.findViewById(R.id.durationYoutubeTxt);
            holder.thumbnailImg = (ImageView) vi.findViewById(R.id.thumbnailImg);
            holder.orderTxt = (TextView) vi.findViewById(R.id.orderTopSongTxt);
            holder.moreFunctionLayout = (RelativeLayout) vi.findViewById(R.id.moreFunctionLayout);
            holder.orderLayout = (RelativeLayout) vi.findViewById(R.id.orderLayout);

            holder.moreFunctionLayout.setOnClickListener(moreClickListener);

            vi.setTag(holder);
        } else holder = (ViewHolder) vi.getTag();

        // Reapplied on each bind so a recycled row takes the current highlight color.
        ViewUtils.setTextColor(holder.titleTxt, getHighlightColor());

        Song track = tracks.get(position);

        // Order is 1-based, so position 2 shows "3".
        holder.orderTxt.setText(String.valueOf(position + 1));
        holder.titleTxt.setText(track.getTitle());
        holder.authorTxt.setText(FormatUtils.formatText(track.getAuthor()));
        // Duration is multiplied by 1000 before formatting, so 180 is passed as 180000.
        holder.durationTxt.setText(FormatUtils.formatDuration(track.getDuration() * 1000));
        // Refreshed on every bind because a recycled view may now show another track.
        holder.moreFunctionLayout.setTag(position);


        // A new retriever per bind reads the file synchronously for its artwork.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(track.getPath());
            byte[] rawArt;
            rawArt = mmr.getEmbeddedPicture();
            // A file without a picture gives null, so rawArt.length throws and the catch shows the
            // placeholder instead.
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);

            holder.thumbnailImg.setImageBitmap(bitmap);
        } catch (Exception e) {
            // files without readable embedded artwork show the placeholder, not a recycled row's art
            holder.thumbnailImg.setImageResource(R.drawable.cover_placeholder);
        } finally {
            // Release in finally frees the retriever on both paths; errors from release itself are
            // swallowed.
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }


        ((SongRowView) vi).setPosition(position);

        return vi;
    }
}
