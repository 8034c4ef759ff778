/*
 * Stand-in for Google Mobile Ads' AdSize: the size of a banner. The anchored adaptive size is
 * worked out as the SDK does (width-based height, at most 15% of the screen height, 50 to 90 dp),
 * although no ad service is reachable here to fill it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = Math.round(metrics.heightPixels / metrics.density);
        int maxHeight = Math.min(90, Math.round(screenHeight * 0.15f));
        int height;

        if (width > 655) {
            height = Math.round(width / 728f * 90);
        } else if (width > 632) {
            height = 81;
        } else if (width > 526) {
            height = Math.round(width / 468f * 60);
        } else if (width > 432) {
            height = 68;
        } else {
            height = Math.round(width / 320f * 50);
        }

        return new AdSize(width, Math.max(Math.min(height, maxHeight), 50));
    }
}
