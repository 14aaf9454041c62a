package com.altezo.findqibla_arabic.boxes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import com.altezo.findqibla_arabic.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Box that shows a banner ad and exposes the support button for the caller to wire up.
 */
public class AddsBox extends Box {

	public final Button support_us;

	public AddsBox(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into the container supplied by Box's layout, not into this view directly.
		layoutInflater.inflate(R.layout.adds_box_layout, (ViewGroup) getChildAt(0));
		AdView mAdView = (AdView) findViewById(R.id.adView);

		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("BA8F60730441460A0396FED3FE44F936").build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);

		// support_us
		support_us = (Button) findViewById(R.id.support_us);
	}

}
