/*
 * Adapts a list of app items to rows that show only each item's name. The list can be swapped with
 * setItems, and a null list counts as empty.
 */
package com.qualaria.playmusic.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.model.AppItem;

import java.util.ArrayList;

/**
 * Rows of the more-apps list, showing each item's name.
 */
public class AppListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<AppItem> items;

    public AppListAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is still needed for the list to redraw with
     * the new items.
     */
    public void setItems(ArrayList<AppItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not reached with positions
        // before a list is set.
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
            // A recycled row is reused as it is and only its text is replaced below, so every
            // value a row shows has to be set on each call, not just when the row is first
            // inflated.
            view = LayoutInflater.from(context).inflate(R.layout.app_item_row, parent, false);
        }
        TextView nameText = (TextView) view.findViewById(R.id.appNameTxt);
        nameText.setText(items.get(position).getName());
        return view;
    }
}
