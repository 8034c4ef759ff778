/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks an ad view, interstitial or ad loader
 * reports to. No ad service is reachable here, so the stand-ins only ever call onAdFailedToLoad;
 * the other hooks stay for the app's listeners to override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }
}
