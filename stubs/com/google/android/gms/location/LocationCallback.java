/*
 * Stand-in for Google Play services' LocationCallback: the hooks the fused client calls with each
 * fix and on each change of availability. Here the fixes come from the framework's LocationManager.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
