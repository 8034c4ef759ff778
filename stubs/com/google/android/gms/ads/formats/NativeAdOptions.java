/*
 * Stand-in for Google Mobile Ads' NativeAdOptions: the image orientation a native request asks
 * for. No ad service is reachable here, so the options are built but never sent.
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 2;

    private final int imageOrientation;

    private NativeAdOptions(Builder builder) {
        this.imageOrientation = builder.imageOrientation;
    }

    public static final class Builder {
        private int imageOrientation;

        public Builder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
