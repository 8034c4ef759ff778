/*
 * Stand-in for Google Mobile Ads' formats.MediaView: the frame a native ad's main image or video
 * plays in. No ad service is reachable here, so no content ever arrives and the frame stays empty.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
        // No native ad is ever delivered, so there is no content to show.
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // No image is ever shown, so there is nothing to scale.
    }
}
