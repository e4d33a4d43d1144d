package com.qualaria.playmusic.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.model.SearchItem;

import java.util.ArrayList;

/**
 * Rows of search keywords, each with a remove button whose tag is the row position.
 */
public class SearchItemAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<SearchItem> items;

    private View.OnClickListener removeClickListener;

    /**
     * Row taps are left to the list's item click listener (a clickable row would swallow them),
     * so rowClick is not attached to the row.
     */
    public SearchItemAdapter(Context context, ArrayList<SearchItem> items, View.OnClickListener rowClick, View.OnClickListener removeClickListener) {
        this.context = context;
        this.items = items;
        this.removeClickListener = removeClickListener;
    }

    public void setItems(ArrayList<SearchItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.search_item_row, parent, false);
            view.findViewById(R.id.searchItemRemoveImg).setOnClickListener(removeClickListener);
        }
        TextView textView = (TextView) view.findViewById(R.id.searchItemTxt);
        ImageView removeImage = (ImageView) view.findViewById(R.id.searchItemRemoveImg);

        textView.setText(items.get(position).getText());
        removeImage.setTag(position);
        return view;
    }
}
