/*
 * Stand-in for Google Mobile Ads' AdView: no ad service is reachable here, so every load fails
 * with no fill (code 3, posted on the main looper) and the caller's fallback runs. The view stays
 * empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public final class AdView extends ViewGroup {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        LoadAdError.postNoFill("banner " + adUnitId, () -> adListener);
    }

    public void pause() {
        // Nothing is showing, so there is nothing to pause.
    }

    public void resume() {
        // Nothing is showing, so there is nothing to resume.
    }

    /**
     * After destroy no callback arrives, not even a failure still on its way.
     */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No creative is ever added, so there are no children to place.
    }
}
