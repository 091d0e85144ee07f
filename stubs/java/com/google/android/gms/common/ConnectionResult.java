/*
 * Stand-in for Google Play services' ConnectionResult (a device service that this build's
 * Robolectric host cannot have; see README). Only the codes that the app and the stand-in use.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
