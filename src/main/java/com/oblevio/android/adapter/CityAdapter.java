/*
 * Adapter for a spinner or list that shows each city as its title in the item_city layout, reusing
 * a recycled view when one is passed in.
 */
package com.oblevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.api.model.json.KGApiCity;

import java.util.List;

public class CityAdapter extends ArrayAdapter<KGApiCity> {

    public CityAdapter(Context context, List<KGApiCity> objects) {
        super(context, R.layout.item_city, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_city, parent, false);
        }
        KGApiCity item = getItem(position);
        // The cast needs the root of item_city to be a TextView; any other root throws
        // ClassCastException here.
        TextView textView = (TextView)view;
        textView.setText(item.getTitle());
        return view;
    }
}
