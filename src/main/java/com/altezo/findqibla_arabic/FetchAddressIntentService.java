package com.altezo.findqibla_arabic;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a location through an intent. Tries to fetch the address for the location using a Geocoder,
 * and sends the result to the ResultReceiver.
 */
public class FetchAddressIntentService extends IntentService {
	private static final String TAG = "GeocodingTag";
	protected ResultReceiver mReceiver;

	/**
	 * Used to start this service.
	 */
	public FetchAddressIntentService() {
		// Names the worker thread.
		super("FetchAddressIntentService");
	}

	/**
	 * Looks up the address for the location passed in the intent with the Geocoder and sends either the first address line or an error message to the receiver.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays empty unless an exception sets it, so an empty value later means the lookup ran
		// but returned nothing.
		String errorMessage = "";

		// Get the receiver passed to this service through an extra.
		mReceiver = intent.getParcelableExtra(Constants.RECEIVER);

		// Check if receiver was properly registered.
		if (mReceiver == null) {
			// Without a receiver no result can be delivered, so the intent is dropped rather than
			// processed.
			Log.wtf(TAG, "No receiver received . There is nowhere to send the result.");
			return;
		}

		Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);

		// Addresses come back in the device's current locale.
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

		// Address found using the Geocoder.
		List<Address> addresses = null;

		// Only one result is requested; a null or empty list is handled below as failure.
		try {
			// Using getFromLocation() returns an array of Addresses for the area immediately surrounding the given latitude and longitude. The results are a best guess and are not guaranteed to
			// be accurate.
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException ioException) {
			// Catch network or other I/O problems.
			errorMessage = "N/A";
			Log.e(TAG, errorMessage, ioException);
		} catch (IllegalArgumentException illegalArgumentException) {
			// Catch invalid latitude or longitude values.
			errorMessage = "Invalid Lat and Lng.";
			Log.e(TAG, errorMessage + ". " + "Latitude = " + location.getLatitude() + ", Longitude " + location.getLongitude(), illegalArgumentException);
		}

		// Handle case where no address was found.
		if (addresses == null || addresses.size() == 0) {
			// Keeps the more specific exception message when one was already set.
			if (errorMessage.isEmpty()) {
				errorMessage = "No address found";
				Log.e(TAG, errorMessage);
			}
			deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
		} else {
			// Only the first address is used because at most one was requested.
			Address address = addresses.get(0);
			ArrayList<String> addressFragments = new ArrayList<String>();

			// Fetch the address lines using getAddressLine, join them, and send them to the receiver.
			for (int i = 0; i < Math.min(1, address.getMaxAddressLineIndex() + 1); i++) {
				addressFragments.add(address.getAddressLine(i));
			}
			Log.i(TAG, "Address Found");
			deliverResultToReceiver(Constants.SUCCESS_RESULT, TextUtils.join(System.getProperty("line.separator"), addressFragments));
		}
	}

	/**
	 * Sends a resultCode and message to the receiver.
	 */
	private void deliverResultToReceiver(int resultCode, String message) {
		Bundle bundle = new Bundle();
		bundle.putString(Constants.RESULT_DATA_KEY, message);
		// Uses the receiver stored by onHandleIntent, so this must only be called after the null
		// check there.
		mReceiver.send(resultCode, bundle);
	}

	/**
	 * Keys shared with whoever starts this service; both sides must use the same strings and
	 * result codes.
	 */
	public final class Constants {
		public static final String PACKAGE_NAME = "com.altezo.findqibla_arabic";

		public static final int SUCCESS_RESULT = 0;

		public static final int FAILURE_RESULT = 1;

		public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

		public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

		public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
	}
}
