// Stand-in for Google Mobile Ads' NativeAd (obfuscated name nativead.b_2 as the code calls it),
// with its Image and OnNativeAdLoadedListener (obfuscated name b_2.c_2).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/** A loaded native ad: its texts, icon, media and extras. */
public abstract class b_2 {

    /** destroy. */
    public abstract void a();

    /** getAdvertiser. */
    public abstract String b();

    /** getBody. */
    public abstract String c();

    /** getCallToAction. */
    public abstract String d();

    /** getExtras. */
    public abstract Bundle e();

    /** getHeadline. */
    public abstract String f();

    /** getIcon; null when the ad has none. */
    public abstract Image g();

    /** getMediaContent. */
    public abstract MediaContent h();

    /** NativeAd.Image. */
    public abstract static class Image {
        /** getDrawable. */
        public abstract Drawable a();
    }

    /** NativeAd.OnNativeAdLoadedListener. */
    public interface c_2 {
        /** onNativeAdLoaded. */
        void a(b_2 nativeAd);
    }
}
