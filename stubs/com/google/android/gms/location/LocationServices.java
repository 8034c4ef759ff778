/*
 * Stand-in for Google Play services' LocationServices: hands out the fused location client, which
 * here is built on the framework's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
