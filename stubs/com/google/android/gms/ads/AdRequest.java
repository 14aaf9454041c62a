package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which no registry reachable here serves: an ad request, which no network serves here.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
