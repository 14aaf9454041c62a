/*
 * Places a sun icon on a day-and-night dial and reports the day length and fasting length for the
 * city given to setCurrentCity. That call first runs sunLocator, which gets event times from
 * MA6.owqaatNew for the city's coordinates, time zone and DST. sunLocator stores toloo, maghreb
 * and emsak as hours, then rotates the sun to match the current time. setCurrentCity formats the
 * lengths from those stored hours, so it depends on sunLocator having run first. A DST checkbox
 * reports changes through the DstChanged callback.
 */
package com.altezo.findqibla_arabic.boxes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altezo.findqibla_arabic.R;
import com.altezo.findqibla_arabic.database.City;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import info.eldedor.taqwim.Datime;
import info.eldedor.taqwim.Dbl;
import info.eldedor.taqwim.MA6;
import info.eldedor.taqwim.Ntgr;

import java.util.Calendar;
import java.util.TimeZone;

public class DayAndNight extends Box {
	private TextView mDayLenght;
	private TextView mFastingLength;
	private LinearLayout mParentDayAndNightLayout;
	private FrameLayout dayAndNightFrameLayout;
	private float mCurrentDegree = 0f;
	private float mCurrentSunPlace;
	private ImageView sun;
	private float olddegree = 0f;
	private final CheckBox dstCheckBox;
	private City currentCity;
	DstChanged mDstChanged;
	private float toloo;
	private float emsak;
	private float maghreb;

	public DayAndNight(Context context) {
		super(context);
		LayoutInflater dayAndLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dayAndLayoutInflater.inflate(R.layout.day_and_night_box_layout, (ViewGroup) getChildAt(0));
		mParentDayAndNightLayout = (LinearLayout) findViewById(R.id.parent_day_and_night_layout);
		mDayLenght = (TextView) findViewById(R.id.day_length);
		mFastingLength = (TextView) findViewById(R.id.fasting_length);
		dayAndNightFrameLayout = (FrameLayout) findViewById(R.id.day_and_night_frame_layout);
		mParentDayAndNightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpandableRelativeLayout expandableRelativeLayout = (ExpandableRelativeLayout) DayAndNight.this.findViewById(R.id.expandableLayout_day_and_night);
				expandableRelativeLayout.toggle();
				expandableRelativeLayout.moveChild(0);
			}
		});
		dstCheckBox = (CheckBox) findViewById(R.id.dst_checkbox);
		sun = (ImageView) findViewById(R.id.sun);

		// Converts the checked state to 1 or 0 before the callback; nothing is reported until
		// setDstChanged has supplied a listener.
		dstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mDstChanged != null) {
					mDstChanged.dstChanged(isChecked ? 1 : 0);
				}
			}
		});
	}

	/**
	 * Only 1 checks the box and any other value unchecks it. A change of state also fires the
	 * listener, so mDstChanged is notified.
	 */
	public void setDST(int dst) {
		dstCheckBox.setChecked(dst == 1);
	}

	public void setDstChanged(DstChanged dstChanged) {
		mDstChanged = dstChanged;
	}

	private void sunLocator() {
		// Passing false means the rotation and alpha animations below each keep their own
		// interpolator.
		AnimationSet mAnimationSet = new AnimationSet(false);

		Dbl emsk = new Dbl(0.0);
		Dbl sbh = new Dbl(0.0);
		Dbl tlu = new Dbl(0.0);
		Dbl zhr = new Dbl(0.0);
		Dbl mgrb = new Dbl(0.0);
		Dbl emsk2 = new Dbl(0.0);
		Dbl sbh2 = new Dbl(0.0);
		Dbl tlu2 = new Dbl(0.0);
		Dbl zhr2 = new Dbl(0.0);
		Dbl mgrb2 = new Dbl(0.0);

		Dbl qbl = new Dbl(0.0);
		Ntgr oqFlg = new Ntgr(0);

		// The city's time zone and DST are passed negated; currentCity must be non-null here.
		Datime dt = new Datime(getContext(), -currentCity.getTimeZone(), -currentCity.getDST(), 0);

		// Longitude is negated and both coordinates are converted with MA6.DToR; results come back
		// through the Dbl holders, of which only tlu, mgrb and emsk are read.
		MA6.owqaatNew(dt.jdUT0, -currentCity.getLng() * MA6.DToR, (currentCity.getLat() * MA6.DToR), 1, -16.5, -2.0, emsk, sbh, tlu, zhr, mgrb, emsk2, sbh2, tlu2, zhr2, mgrb2, qbl,
				oqFlg);
		Log.d("Maghreb", String.valueOf((mgrb.val - dt.jdUT0) * 24));
		Log.d("toloo", String.valueOf((tlu.val - dt.jdUT0) * 24));
		Calendar now = Calendar.getInstance();
		final float currentHour = now.get(Calendar.HOUR_OF_DAY);
		final float currentMinutes = now.get(Calendar.MINUTE);
		// Each result minus dt.jdUT0 is taken as a fraction of a day and multiplied by 24 to get
		// hours, so 0.25 becomes 6.0.
		toloo = (float) ((tlu.val - dt.jdUT0) * 24);
		maghreb = (float) ((mgrb.val - dt.jdUT0) * 24);
		emsak = (float) ((emsk.val - dt.jdUT0) * 24);

		// The device's whole offset, its own daylight saving included, as its clock shows it.
		final float currentTimeZone = TimeZone.getDefault().getOffset(now.getTimeInMillis()) / (60 * 60 * 1000f);
		final float currentTime = currentHour + (currentMinutes / 60);
		// Device time shifted into the city's time zone and DST, within 0-24 (the 48 keeps it positive)
		final float currentTimeForUse = (currentTime - currentTimeZone + currentCity.getTimeZone() + currentCity.getDST() + 48) % 24;
		
		Log.d("Current Time", String.valueOf(currentTimeForUse));
		
		// Strictly between toloo and maghreb, the sun sweeps from 90 at toloo down to -90 at
		// maghreb. With toloo 6, maghreb 18 and now 12: (6/12)*-180+90 = 0. At night, now 0 gives
		// ((0-18+24)%24)/(6-18+24) = 0.5, so 0.5*-180-90 = -180.
		if (currentTimeForUse > toloo && currentTimeForUse < maghreb) {
			mCurrentSunPlace = (((currentTimeForUse - toloo) / (maghreb - toloo)) * -180) + 90;
		} else {
			// Outside daylight the angle runs on from -90 at maghreb down to -270 at the next
			// sunrise, the night's length scaled over the lower half of the arc.
			mCurrentSunPlace = ((((currentTimeForUse - maghreb + 24) % 24) / (toloo - maghreb + 24)) * -180) - 90;
		}

		// Starts from the angle left by the previous call in mCurrentDegree and pivots on the
		// sun's centre.
		RotateAnimation mRotateAnimation = new RotateAnimation(mCurrentDegree, mCurrentSunPlace, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		mRotateAnimation.setDuration(500);
		mRotateAnimation.setFillAfter(true);

		// Makes the sun pulse between 0.85 and 1 opacity indefinitely, reversing each 500 ms
		// cycle.
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.85f, 1f);
		mAlphaAnimation.setDuration(500);
		mAlphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		mAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);

		mAnimationSet.addAnimation(mRotateAnimation);
		mAnimationSet.addAnimation(mAlphaAnimation);

		sun.startAnimation(mAnimationSet);
		mCurrentDegree = mCurrentSunPlace;
	}

	/**
	 * Must receive a non-null city, because sunLocator reads its fields directly.
	 */
	public void setCurrentCity(City currentCity) {
		this.currentCity = currentCity;
		sunLocator();

		// Splits maghreb - toloo into whole hours and truncated minutes. For example, 12.76 h
		// gives 12 and 45, and %02d prints 9 as 09.
		int saat = (int) Math.floor(maghreb - toloo);
		int dagighe = (int) ((maghreb - toloo - saat) * 60);
		String dayLengthSaat = String.format("%02d", saat);
		String dayLengthDaghighe = String.format("%02d", dagighe);
		
		// Fasting length uses emsak instead of toloo with the same split, so 14.5 h prints as 14
		// 30'.
		int sat = (int) Math.floor(maghreb - emsak);
		int dghighe = (int) Math.floor((maghreb - emsak - sat) * 60);
		String fastingLengthSaat = String.format("%02d", sat);
		String fastingLengthDaghighe = String.format("%02d", dghighe);

		mDayLenght.setText("Day Length: " + dayLengthSaat + " " + dayLengthDaghighe + "'");
		mFastingLength.setText("Fasting Length: " + fastingLengthSaat + " " + fastingLengthDaghighe + "'");

	}

	public interface DstChanged {
		void dstChanged(int dst);
	}
}
