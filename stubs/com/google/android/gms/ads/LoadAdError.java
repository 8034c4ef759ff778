/*
 * Stand-in for Google Mobile Ads' LoadAdError: the reason handed to onAdFailedToLoad. No ad
 * service is reachable here, so the stand-ins report code 3 ("No fill.") and the caller's
 * fallback runs.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Supplier;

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

    /**
     * Posts the no-fill failure on the main looper. The listener is read when it is delivered, so
     * one set after loadAd still hears it, and none after destroy.
     */
    static void postNoFill(final String ad, final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("Ads", "No fill for " + ad);
                if (listener.get() != null) {
                    listener.get().onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
                }
            }
        });
    }
}
