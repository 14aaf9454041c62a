/*
 * Turns a compass dial and a separate qeble needle as heading updates arrive, and shows the
 * needle's bearing from north as text. setDegreeFromNorth is the entry point: it drops updates
 * that come too soon, animates both views from the angles stored by its previous call, and reads
 * the city given to setCurrentCity. Without a city the needle is hidden and its bearing is 0.
 * Tapping the compass area toggles an expandable layout.
 */
package com.altezo.findqibla_arabic.boxes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altezo.findqibla_arabic.R;
import com.altezo.findqibla_arabic.database.City;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import info.eldedor.taqwim.MA6;

import java.util.Calendar;

public class CompassAndCityBox extends Box {

	private float currentDegree;
	private float currentDegreeQeble;
	private float mQebleDegree;
	protected float mDegreeFromNorth;
	private ImageView qebleImageView;
	private TextView qebleFromNorthTv;
	private FrameLayout compassLayout;
	private LinearLayout parentCompassLayout;
	private City currentCity;
	private long lastSensorTime = 0;

	public CompassAndCityBox(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.compass_and_qeble_box_layout, (ViewGroup) getChildAt(0));

		qebleImageView = (ImageView) findViewById(R.id.qeble_image_view);
		compassLayout = (FrameLayout) findViewById(R.id.compass_layout);
		qebleFromNorthTv = (TextView) findViewById(R.id.qeble_from_north_text_view);
		parentCompassLayout = (LinearLayout) findViewById(R.id.parent_compass_layout);
		parentCompassLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpandableRelativeLayout expandableRelativeLayout = (ExpandableRelativeLayout) CompassAndCityBox.this.findViewById(R.id.expandableLayout);
				expandableRelativeLayout.toggle();
				expandableRelativeLayout.moveChild(0);
			}
		});
	}

	public void setDegreeFromNorth(Float degreeFromNorth) {
		// Updates arriving within 750 ms of the last applied one are ignored; this matches the 750
		// ms duration set on both animations below.
		if (Calendar.getInstance().getTimeInMillis() - lastSensorTime >= 750) {
			// A negative heading is shifted up by 360, for example -30 becomes 330; other values
			// pass through unchanged.
			if (degreeFromNorth < 0) {
				degreeFromNorth += 360;
			}
			mDegreeFromNorth = degreeFromNorth;
			if (currentCity == null) {
				mQebleDegree = 0;
				qebleImageView.setAlpha(0f);
			} else {
				qebleImageView.setAlpha(1f);
				// Longitude is negated before conversion to radians, the same sign convention
				// DayAndNight uses for MA6.owqaatNew; the result is converted back to degrees.
				mQebleDegree = (float) Math.toDegrees(MA6.qeble(Math.toRadians(-currentCity.getLng()), Math.toRadians(currentCity.getLat())));
			}
			qebleFromNorthTv.setText(String.format(getContext().getString(R.string.degree_from_north), (int) mQebleDegree));
			// The dial turns to the negated heading and the needle to the qeble bearing, each
			// pivoting on its own centre (0.5 relative on both axes).
			RotateAnimation mRotateAnimation = new RotateAnimation(currentDegree, -degreeFromNorth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			RotateAnimation mRotateAnimation2 = new RotateAnimation(currentDegreeQeble, mQebleDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			mRotateAnimation.setDuration(750);
			mRotateAnimation2.setDuration(750);
			mRotateAnimation.setFillAfter(true);
			mRotateAnimation2.setFillAfter(true);
			compassLayout.startAnimation(mRotateAnimation);
			qebleImageView.startAnimation(mRotateAnimation2);

			// Saves the end angles so the next animation starts where this one stops; fillAfter
			// holds the views at those angles until then.
			currentDegree = -mDegreeFromNorth;
			currentDegreeQeble = mQebleDegree;

			lastSensorTime = Calendar.getInstance().getTimeInMillis();
		}
	}

	public void setCurrentCity(City currentCity) {
		this.currentCity = currentCity;
	}
}
