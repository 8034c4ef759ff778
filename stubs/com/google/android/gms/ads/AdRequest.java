/*
 * Stand-in for Google Mobile Ads' AdRequest: the request a load is made with. No ad service is
 * reachable here, so the request (with the location the app adds) is built but never sent.
 */
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    private final Location location;

    private AdRequest(Builder builder) {
        this.location = builder.location;
    }

    public static final class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
