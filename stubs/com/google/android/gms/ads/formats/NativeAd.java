/*
 * Stand-in for Google Mobile Ads' formats.NativeAd, kept for its Image type (an icon or image
 * asset of a native ad). No ad service is reachable here, so no native ad is ever delivered.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
