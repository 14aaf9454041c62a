package com.google.android.gms.common;

/**
 * Stand-in for Google Play services, which no registry reachable here serves: why a connection failed.
 */
public class ConnectionResult {
}
