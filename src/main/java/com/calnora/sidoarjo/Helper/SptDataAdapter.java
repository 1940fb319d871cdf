/*
 * Reuses the base adapter's list_row binding, then paints each row with the colour string stored
 * in its SptDataList. addListItemToAdapter appends a batch of rows to the shared list and redraws
 * the list.
 */
package com.calnora.sidoarjo.Helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.calnora.sidoarjo.R;

import java.util.List;

/**
 * Work-order rows, each on the background colour of its status.
 */
public class SptDataAdapter extends IpltDataAdapter {
    private final List<SptDataList> items;

    public SptDataAdapter(Activity activity, List<SptDataList> items) {
        super(activity, items, R.layout.list_row);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Color.parseColor throws IllegalArgumentException on a colour string it can't parse, so
        // each row's warna must be a form such as "#RRGGBB".
        row.setBackgroundColor(Color.parseColor(items.get(position).getWarna()));
        return row;
    }

    public void addListItemToAdapter(List<SptDataList> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }
}
