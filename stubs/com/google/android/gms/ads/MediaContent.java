/*
 * Stand-in for Google Mobile Ads' MediaContent: the main image or video of a native ad. No ad
 * service is reachable here, so no native ad (and no content) is ever delivered.
 */
package com.google.android.gms.ads;

public interface MediaContent {
}
