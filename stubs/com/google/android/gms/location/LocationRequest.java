/*
 * Stand-in for Google Play services' LocationRequest: how often and how precisely the fused client
 * should deliver fixes. The stand-in client turns it into framework LocationManager requests.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Defaults as in Play services: balanced power (102), one hour, a sixth of that, no batching.
    int priority = 102;
    long interval = 3600000L;
    long fastestInterval = 600000L;
    long maxWaitTime = 0L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        this.maxWaitTime = millis;
        return this;
    }
}
