/*
 * Stand-in for Audience Network's NativeAdListener: a native ad's callbacks. No ad service is
 * reachable here, so only onError is ever called.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
