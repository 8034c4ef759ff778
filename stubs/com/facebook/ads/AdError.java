/*
 * Stand-in for Audience Network's AdError: the reason handed to onError. No ad service is
 * reachable here, so the stand-ins report code 1001 ("No fill") and the caller's fallback runs.
 */
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
