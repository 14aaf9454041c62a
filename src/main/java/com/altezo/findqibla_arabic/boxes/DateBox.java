/*
 * Shows today's date in three calendars: Gregorian from java.util.Calendar, Datime calendar 0
 * labelled with solar_months, and Datime calendar 1 labelled with hijri_months. The constructor
 * fills all three with month names. Each tap on the box swaps between that form and a numeric y /
 * m / d form, and the public flag number records which form is showing. The texts are recomputed
 * on every tap, so a tap after midnight shows the new day.
 */
package com.altezo.findqibla_arabic.boxes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altezo.findqibla_arabic.R;

import info.eldedor.taqwim.Datime;

import java.util.Calendar;

public class DateBox extends Box {

	private Context mContext;
	public boolean number = false;
	private TextView gregorianTv;
	private TextView hijriTv;
	private TextView solarDateTv;
	private LinearLayout dateBoxLayout;

	public DateBox(Context context) {
		super(context);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.date_box_layout, (ViewGroup) getChildAt(0));

		gregorianTv = (TextView) findViewById(R.id.gregorianDate);
		hijriTv = (TextView) findViewById(R.id.hijriDate);
		solarDateTv = (TextView) findViewById(R.id.hejriSolarDate);
		dateBoxLayout = (LinearLayout) findViewById(R.id.date_box_layout);

		gregorianTv.setText(getGregorianDate());
		hijriTv.setText(getHijriDate(mContext));
		solarDateTv.setText(getSolarDate(mContext));
		dateBoxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When number is false, names are showing, so this tap switches to numbers and
				// sets the flag.
				if (!number) {
					gregorianTv.setText(getGregorianDateNumber());
					hijriTv.setText(getHijriDateNumber(mContext));
					solarDateTv.setText(getSolarDateNumber(mContext));
					number = true;
				} else {
					gregorianTv.setText(getGregorianDate());
					hijriTv.setText(getHijriDate(mContext));
					solarDateTv.setText(getSolarDate(mContext));
					number = false;
				}

			}
		});

	}

	private String getSolarDateNumber(Context context) {
		int timezone = 0;
		int daylightSaving = 0;
		int addQmr = 0;

		// All three offsets are fixed at 0, so the negation here and in the other Datime helpers
		// changes nothing.
		Datime dt = new Datime(context, -timezone, -daylightSaving, addQmr);

		int y = dt.getYear(0);
		int m = dt.getMonth(0);
		int d = dt.getDay(0);

		return y + " / " + m + " / " + d;
	}

	private String getHijriDateNumber(Context context) {
		int timezone = 0;
		int daylightSaving = 0;
		int addQmr = 0;
		Datime dt = new Datime(context, -timezone, -daylightSaving, addQmr);
		int y = dt.getYear(1);
		int m = dt.getMonth(1);
		int d = dt.getDay(1);

		return y + " / " + m + " / " + d;
	}

	private String getGregorianDateNumber() {
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is 0-based, hence the 1 +. Because evaluation runs left to right, the int
		// sum is done before string concatenation, so month 2 prints as "3 / ...".
		return 1 + month + " / " + day + " / " + year;
	}

	private String getGregorianDate() {
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		String[] monthArray = this.getResources().getStringArray(R.array.gregorian_months);

		// Indexes gregorian_months with the 0-based month directly, so March (2) reads element 2.
		return day + " " + monthArray[month] + " " + year;
	}

	private String getHijriDate(Context context) {
		int timezone = 0;
		int daylightSaving = 0;
		int addQmr = 0;
		Datime dt = new Datime(context, -timezone, -daylightSaving, addQmr);
		int y = dt.getYear(1);
		int m = dt.getMonth(1);
		int d = dt.getDay(1);
		String[] monthArray = this.getResources().getStringArray(R.array.hijri_months);
		// Datime months are treated as 1-based here, so month 1 reads hijri_months[0];
		// getSolarDate does the same with solar_months.
		return String.format("%d %s %d", d, monthArray[m - 1], y);
	}

	private String getSolarDate(Context context) {
		int timezone = 0;
		int daylightSaving = 0;
		int addQmr = 0;
		Datime dt = new Datime(context, -timezone, -daylightSaving, addQmr);
		int y = dt.getYear(0);
		int m = dt.getMonth(0);
		int d = dt.getDay(0);
		String[] monthArray = this.getResources().getStringArray(R.array.solar_months);
		return String.format("%d %s %d", d, monthArray[m - 1], y);

	}
}
