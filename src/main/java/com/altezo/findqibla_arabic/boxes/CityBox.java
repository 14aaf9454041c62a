/*
 * Box that shows the current city's name in one text view, formatted through the current_city
 * string resource.
 */
package com.altezo.findqibla_arabic.boxes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altezo.findqibla_arabic.R;
import com.altezo.findqibla_arabic.database.City;

public class CityBox extends Box {
	protected TextView currentCityTextView;

	public CityBox(Context context) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutInflater.inflate(R.layout.city_box_layout, (ViewGroup) getChildAt(0));

		currentCityTextView = (TextView) findViewById(R.id.city_text_view);
	}

	public void setCurrentCityName(City city) {
		// A null city blanks the text instead of formatting a name, so callers can clear the
		// display by passing null.
		if (city != null) {
			currentCityTextView.setText(String.format(getContext().getString(R.string.current_city), city.getCityName()));
		} else {
			currentCityTextView.setText("");
		}

	}

}
