/*
 * Base view for the boxes: a LinearLayout that inflates box_layout into itself. Each subclass
 * shown then inflates its own layout into that layout's first child.
 */
package com.altezo.findqibla_arabic.boxes;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.altezo.findqibla_arabic.R;

public class Box extends LinearLayout {

	public Box(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.box_layout, this);
	}
}
