/*
 * Runs the address-lookup service against a shadowed Geocoder and checks the code and message that
 * it sends to the ResultReceiver in the intent. FakeGeocoder's static fields set what every lookup
 * gets, and MainActivityTest reuses them, so tearDown resets them after each test. fetch calls
 * onHandleIntent directly on the test thread, so the result has arrived by the time it returns.
 */
package com.altezo.findqibla_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.FakeGeocoder.class)
public class FetchAddressIntentServiceTest {

    /**
     * The geocoding backend: answers every Geocoder with these addresses, or fails with this I/O error.
     */
    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        /**
         * Static, so a test sets it before the service creates its Geocoder; empty makes the
         * service report that no address was found.
         */
        static List<Address> addresses = Collections.emptyList();
        /**
         * When set, this error is thrown ahead of the address list.
         */
        static IOException failure;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (failure != null) throw failure;
            return addresses;
        }
    }

    static Address address(String line) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        return address;
    }

    /**
     * -1 means no result has been received, because onReceiveResult never ran.
     */
    private int code = -1;
    private String message;

    @After
    public void tearDown() {
        FakeGeocoder.addresses = Collections.emptyList();
        FakeGeocoder.failure = null;
    }

    private void fetch(boolean withReceiver) {
        Location location = new Location("gps");
        location.setLatitude(21.4225);
        location.setLongitude(39.8262);
        // The location is the Kaaba's position as MA6 holds it, in plain east-positive degrees.
        Intent intent = new Intent().putExtra(FetchAddressIntentService.Constants.LOCATION_DATA_EXTRA, location);
        if (withReceiver) {
            // With a null handler, send calls onReceiveResult at once on the sending thread, so
            // code and message are set before fetch returns.
            intent.putExtra(FetchAddressIntentService.Constants.RECEIVER, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    code = resultCode;
                    message = resultData.getString(FetchAddressIntentService.Constants.RESULT_DATA_KEY);
                }
            });
        }
        Robolectric.buildIntentService(FetchAddressIntentService.class).create().get().onHandleIntent(intent);
    }

    @Test
    public void sendsTheFirstLineOfAOneLineAddress() {
        FakeGeocoder.addresses = Collections.singletonList(address("Mecca, Saudi Arabia"));
        fetch(true);
        assertEquals(FetchAddressIntentService.Constants.SUCCESS_RESULT, code);
        assertEquals("Mecca, Saudi Arabia", message);
    }

    @Test
    public void failuresAreSentAsMessages() {
        // The geocoder's answer is still the empty list, so this run checks the "No address found"
        // case, and the next run checks the I/O failure.
        fetch(true);
        assertEquals(FetchAddressIntentService.Constants.FAILURE_RESULT, code);
        assertEquals("No address found", message);
        FakeGeocoder.failure = new IOException("offline");
        fetch(true);
        assertEquals(FetchAddressIntentService.Constants.FAILURE_RESULT, code);
        assertEquals("N/A", message);
    }

    @Test
    public void withoutReceiverTheRequestIsDropped() {
        FakeGeocoder.addresses = Collections.singletonList(address("Mecca, Saudi Arabia"));
        fetch(false);
        // Without a receiver nothing can call back, so message keeps its initial null, and the run
        // must not throw.
        assertNull(message);
    }
}
