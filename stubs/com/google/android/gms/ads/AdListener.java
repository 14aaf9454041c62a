package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which no registry reachable here serves: the callbacks of an ad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
