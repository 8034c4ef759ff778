/*
 * Stand-in for Google Mobile Ads' InterstitialAd: no ad service is reachable here, so every load
 * fails with no fill (code 3, posted on the main looper) and the caller's fallback runs; isLoaded
 * stays false and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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

    /**
     * The listener is read when the failure is delivered, so one set after loadAd still hears it.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("Ads", "No fill for interstitial " + adUnitId);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // No ad is ever loaded, so there is nothing to show.
    }
}
