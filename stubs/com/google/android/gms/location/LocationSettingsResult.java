package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services, which no registry reachable here serves: the answer of the location settings check, with the providers' states as text.
 */
public class LocationSettingsResult {
    private final Status mStatus;
    private final String mStates;

    LocationSettingsResult(Status status, String states) {
        mStatus = status;
        mStates = states;
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getLocationSettingsStates() {
        return mStates;
    }
}
