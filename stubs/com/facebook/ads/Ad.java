/*
 * Stand-in for Audience Network's Ad: the ad a listener callback is about. No ad service is
 * reachable here; the app reads nothing from it.
 */
package com.facebook.ads;

public interface Ad {
}
