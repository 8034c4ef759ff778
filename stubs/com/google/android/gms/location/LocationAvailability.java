/*
 * Stand-in for Google Play services' LocationAvailability: whether fixes can currently be had.
 * Here it follows the enabled state of the framework providers the request uses.
 */
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
