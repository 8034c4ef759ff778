/*
 * Stand-in for Audience Network's AdOptionsView (the AdChoices icon of a native ad). No ad service
 * is reachable here, so no ad is ever loaded to show options for and the view stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int color) {
        // There is no icon to colour.
    }

    public void setSingleIcon(boolean singleIcon) {
        // There is no icon to show.
    }

    public void setIconSizeDp(int sizeDp) {
        // There is no icon to size.
    }
}
