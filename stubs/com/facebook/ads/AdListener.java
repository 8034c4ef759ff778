/*
 * Stand-in for Audience Network's AdListener: the callbacks every ad reports to. No ad service is
 * reachable here, so the stand-ins only ever call onError.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
