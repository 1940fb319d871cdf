/*
 * Binds IpltDataList rows to a ListView. getView inflates the row layout only when no recycled
 * view is handed in, then writes title, rating, genre, year and tujuan into the views with those
 * ids. The adapter keeps a reference to the caller's list, so the caller's changes show after
 * notifyDataSetChanged. Subclasses pass their own layout, which must contain those five ids.
 */
package com.calnora.sidoarjo.Helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnora.sidoarjo.R;

import java.util.List;

/**
 * Shows the rows of the list the screen hands in; the screen refills that list and calls
 * notifyDataSetChanged.
 */
public class IpltDataAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<? extends IpltDataList> items;
    /**
     * This is the layout resource for each row; the public constructor uses list_row.
     */
    private final int layout;

    public IpltDataAdapter(Activity activity, List<IpltDataList> items) {
        this(activity, items, R.layout.list_row);
    }

    IpltDataAdapter(Activity activity, List<? extends IpltDataList> items, int layout) {
        this.activity = activity;
        this.items = items;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the row's position in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only a null convertView inflates a new one, which
        // takes its layout params from parent without being attached to it.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        IpltDataList row = items.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(row.getTitle());
        ((TextView) convertView.findViewById(R.id.rating)).setText(row.getRating());
        ((TextView) convertView.findViewById(R.id.genre)).setText(row.getGenre());
        ((TextView) convertView.findViewById(R.id.year)).setText(row.getYear());
        ((TextView) convertView.findViewById(R.id.tujuan)).setText(row.getTujuan());
        return convertView;
    }
}
