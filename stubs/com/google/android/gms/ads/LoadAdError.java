/*
 * Stand-in for Google Mobile Ads' LoadAdError: the reason handed to onAdFailedToLoad. No ad
 * service is reachable here, so the stand-ins report code 3 ("No fill.") and the caller's
 * fallback runs.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\", \"Domain\": \"" + domain + "\" }";
    }
}
