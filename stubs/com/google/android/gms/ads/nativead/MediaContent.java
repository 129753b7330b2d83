// Stand-in for Google Mobile Ads' MediaContent, the main image or video of a native ad (its name is not
// named by the code; this is the type NativeAd.getMediaContent returns and MediaView.setMediaContent takes).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** The media of a native ad; here a still picture. */
public final class MediaContent {
    final Drawable mainImage;

    public MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }
}
