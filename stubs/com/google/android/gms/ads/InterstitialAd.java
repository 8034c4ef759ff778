/*
 * Stand-in for Google Mobile Ads' InterstitialAd: no ad service is reachable here, so every load
 * fails with no fill (code 3, posted on the main looper) and the caller's fallback runs; isLoaded
 * stays false and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        LoadAdError.postNoFill("interstitial " + adUnitId, () -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // No ad is ever loaded, so there is nothing to show.
    }
}
