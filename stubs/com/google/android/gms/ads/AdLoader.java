// Stand-in for Google Mobile Ads' AdLoader and its Builder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads. A load of an ad unit id that is neither empty nor "nothing" hands the
 * forNativeAd listener a fixed test ad a moment later on the main looper; any other id loads
 * nothing.
 */
public final class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
    }

    public void loadAd(AdRequest request) {
        if (nativeAdListener == null || adUnitId == null || adUnitId.trim().isEmpty()
                || adUnitId.equalsIgnoreCase("nothing")) {
            // Returns with no callback at all; Google Mobile Ads reports a failed load to the
            // AdListener set on the builder instead.
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> nativeAdListener.onNativeAdLoaded(new TestNativeAd()));
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdListener);
        }
    }

    /** The ad this stand-in serves: fixed labels, a coloured icon and a coloured media box. */
    private static final class TestNativeAd extends NativeAd {
        private final Bundle extras = new Bundle();

        @Override
        public void destroy() {
        }

        @Override
        public String getAdvertiser() {
            return "Test advertiser";
        }

        @Override
        public String getBody() {
            return "Test ad body";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }

        @Override
        public String getHeadline() {
            return "Test ad";
        }

        @Override
        public Image getIcon() {
            return new Image() {
                @Override
                public Drawable getDrawable() {
                    return new ColorDrawable(Color.rgb(0x42, 0x85, 0xF4));
                }
            };
        }

        @Override
        public MediaContent getMediaContent() {
            // A sized box: a ColorDrawable has no size, so a wrap_content MediaView would be empty.
            GradientDrawable media = new GradientDrawable();
            media.setColor(Color.rgb(0xB0, 0xBE, 0xC5));
            media.setSize(640, 360);
            return new MediaContent(media);
        }
    }
}
