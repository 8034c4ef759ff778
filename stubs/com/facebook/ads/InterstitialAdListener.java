/*
 * Stand-in for Audience Network's InterstitialAdListener: an interstitial's callbacks. No ad
 * service is reachable here, so only onError is ever called.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
