/*
 * Shows each City as a two-line row, with the city name above its country, on the platform's
 * simple_list_item_2 layout.
 */
package com.altezo.findqibla_arabic.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altezo.findqibla_arabic.database.City;

/**
 * Rows of the city list: the city's name over its country.
 */
public class CityAdapter extends ArrayAdapter<City> {

    public CityAdapter(Context context, City[] cities) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, cities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass reuses convertView and writes the item's toString into text1, so both
        // texts are set again below.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getCityName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getCountryName());
        return row;
    }
}
