/*
 * Extends the plain row adapter with the list_iplt layout. The base getView inflates or reuses the
 * row and fills the five common text views, then this getView also fills satu and dua from the
 * same IpltList.
 */
package com.calnora.sidoarjo.Helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnora.sidoarjo.R;

import java.util.List;

/**
 * A truck's orders at the plant: the common row plus the lines satu and dua.
 */
public class IpltAdapter extends IpltDataAdapter {
    /**
     * This is the same list the base class holds, kept typed as IpltList so that getSatu and
     * getDua can be reached.
     */
    private final List<IpltList> items;

    public IpltAdapter(Activity activity, List<IpltList> items) {
        super(activity, items, R.layout.list_iplt);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.satu)).setText(items.get(position).getSatu());
        ((TextView) row.findViewById(R.id.dua)).setText(items.get(position).getDua());
        return row;
    }
}
