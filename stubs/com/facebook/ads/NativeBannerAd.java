/*
 * Stand-in for Audience Network's NativeBannerAd: no ad service is reachable here, so every load
 * fails with no fill (see NativeAdBase) and the caller's fallback runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        registerClicks(clickableViews);
    }
}
