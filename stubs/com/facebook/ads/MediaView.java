/*
 * Stand-in for Audience Network's MediaView: the frame a native ad's icon or media is drawn in.
 * No ad service is reachable here, so no media ever arrives and the frame stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
        removeAllViews();
    }
}
