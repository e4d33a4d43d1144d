/*
 * Fills a list with one SongRowView per Song, showing a 1-based order number, the title, author
 * and duration, and cover art read from the song file itself. Rows are recycled through a
 * ViewHolder stored as the view's tag. Each bind writes the row position as a tag on the row
 * layout and on the more button, so the shared click listeners can tell which song was touched.
 */
package com.qualaria.playmusic.gui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.gui.BaseListAdapter;
import com.qualaria.playmusic.util.FormatUtils;
import com.qualaria.playmusic.util.ViewUtils;

import java.util.List;

/**
 * Same row layout as TrackListAdapter for Song items, plus a position tag on the whole row.
 */
public class SimpleSongAdapter extends BaseListAdapter{

	private Context context;

	private List<Song> songs;

	private boolean showCheckbox = true;

	private View.OnClickListener itemClickListener;
	private View.OnClickListener moreClickListener;

	private View.OnClickListener orderClickListener;

	public  SimpleSongAdapter(Context context, List<Song> songs, View.OnClickListener itemClickListener, View.OnClickListener moreClickListener, View.OnClickListener orderClickListener, boolean showCheckbox){
        super(context);

		this.context = context;
		this.songs = songs;
        this.itemClickListener = itemClickListener;
		this.moreClickListener = moreClickListener;
		this.orderClickListener = orderClickListener;
		this.showCheckbox = showCheckbox;

	}

	/**
	 * A null list counts as empty, so getView is never asked for a row and songs.get is never
	 * reached.
	 */
	public int getCount() {
        if (songs == null || songs.isEmpty()){
            return 0;
        } else {
            return songs.size();
        }
	}

	public Object getItem(int pos) {
		return songs.get(pos);
	}

	/**
	 * Every row reports id 0; items are found by position, not by id.
	 */
	public long getItemId(int pos) {
		return 0;
	}

	static class ViewHolder {
		TextView titleTxt;
		TextView authorTxt;
		TextView durationTxt;
        ImageView thumbnailImg;
        TextView orderTxt;
		LinearLayout songRowLayout;
        RelativeLayout moreFunctionLayout;
        RelativeLayout orderLayout;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		// A new row is built only when no recycled view is given; the more listener is attached
		// once here because it is the same for every row and only the tag changes.
		if(convertView==null){
			vi = new SongRowView(this.context, itemClickListener);

			holder = new ViewHolder();
			holder.titleTxt = (TextView)vi.findViewById(R.id.titleYoutubeTxt);
			holder.authorTxt = (TextView)vi.findViewById(R.id.authorYoutubeTxt);
			holder.durationTxt = (TextView)vi.findViewById(R.id.durationYoutubeTxt);
			holder.thumbnailImg = (ImageView)vi.findViewById(R.id.thumbnailImg);
            holder.orderTxt = (TextView)vi.findViewById(R.id.orderTopSongTxt);
            holder.moreFunctionLayout = (RelativeLayout) vi.findViewById(R.id.moreFunctionLayout);
            holder.songRowLayout = (LinearLayout)vi.findViewById(R.id.songRowLayout);
			holder.orderLayout = (RelativeLayout) vi.findViewById(R.id.orderLayout);

			holder.moreFunctionLayout.setOnClickListener(moreClickListener);

			vi.setTag(holder);
		} else holder = (ViewHolder)vi.getTag();

		Song song = songs.get(position);

		// Reapplied on every bind so a recycled row takes the current highlight color.
		ViewUtils.setTextColor(holder.titleTxt, getHighlightColor());

        // Display is 1-based: position 0 shows "1".
        holder.orderTxt.setText(String.valueOf(position+1));
		holder.titleTxt.setText( song.getTitle() );
		holder.authorTxt.setText( FormatUtils.formatText(song.getAuthor()) );
		// Duration is scaled by 1000 before formatting, so 215 becomes 215000.
		holder.durationTxt.setText(FormatUtils.formatDuration(song.getDuration()*1000));
        holder.songRowLayout.setTag(position);
		holder.moreFunctionLayout.setTag(position);

        // Art is read on the calling thread, opening the file on every bind, including rebinds of
        // recycled rows.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(song.getPath());
            byte[] rawArt;
            rawArt = mmr.getEmbeddedPicture();
            // When the file has no embedded picture, getEmbeddedPicture returns null and
            // rawArt.length throws, which lands in the catch and shows the placeholder.
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);

            holder.thumbnailImg.setImageBitmap(bitmap);
        } catch (Exception e){
            // files without readable embedded artwork show the placeholder, not a recycled row's art
            holder.thumbnailImg.setImageResource(R.drawable.cover_placeholder);
        } finally {
            // Release runs whether or not the art was read; an error from release itself is
            // ignored so the row is still returned.
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }

		((SongRowView)vi).setPosition(position);

		return vi;
	}
}
