package com.google.android.gms.location;

/**
 * Stand-in for Google Play services, which no registry reachable here serves: what the location settings are checked for.
 */
public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
