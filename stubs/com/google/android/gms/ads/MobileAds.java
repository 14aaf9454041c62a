package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads, which no registry reachable here serves: there is nothing to initialise.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
