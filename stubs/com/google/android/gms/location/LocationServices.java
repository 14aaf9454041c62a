package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services, which no registry reachable here serves: the fused location and the settings check hand on to Android's LocationManager.
 */
public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationApi FusedLocationApi = new FusedLocationApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedLocationApi {
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

        /**
         * Registers for GPS fixes at the request's interval; each fix goes to the listener while the
         * client is connected.
         */
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (client.isConnected()) listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mListeners.put(listener, platformListener);
            locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.mInterval, 0, platformListener, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = mListeners.remove(listener);
            if (platformListener != null) locationManager(client).removeUpdates(platformListener);
        }
    }

    public static class SettingsApi {
        /**
         * SUCCESS while a location provider is enabled, else RESOLUTION_REQUIRED.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = locationManager(client);
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Status status = new Status(gps || network ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
            return new PendingResult<>(new LocationSettingsResult(status, "gps=" + gps + " network=" + network));
        }
    }
}
