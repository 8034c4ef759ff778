/*
 * Stand-in for Audience Network's NativeAd: no ad service is reachable here, so every load fails
 * with no fill (see NativeAdBase) and the caller's fallback runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        registerClicks(clickableViews);
    }
}
