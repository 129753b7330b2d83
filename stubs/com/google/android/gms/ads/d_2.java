// Stand-in for Google Mobile Ads' AdLoader and its Builder (obfuscated names d_2 and d_2.a as the code calls them).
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
import com.google.android.gms.ads.nativead.b_2;

/**
 * Loads native ads. A load of an ad unit id that is neither empty nor "nothing" hands the
 * forNativeAd listener a fixed test ad a moment later on the main looper; any other id loads
 * nothing.
 */
public final class d_2 {
    private final String adUnitId;
    private final b_2.c_2 nativeAdListener;

    private d_2(String adUnitId, b_2.c_2 nativeAdListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
    }

    /** loadAd. */
    public void a(e_2 request) {
        if (nativeAdListener == null || adUnitId == null || adUnitId.trim().isEmpty()
                || adUnitId.equalsIgnoreCase("nothing")) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> nativeAdListener.a(new TestNativeAd()));
    }

    /** AdLoader.Builder. */
    public static final class a {
        private final String adUnitId;
        private b_2.c_2 nativeAdListener;

        public a(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** forNativeAd. */
        public a e(b_2.c_2 listener) {
            this.nativeAdListener = listener;
            return this;
        }

        /** build. */
        public d_2 a() {
            return new d_2(adUnitId, nativeAdListener);
        }
    }

    /** The ad this stand-in serves: fixed labels, a coloured icon and a coloured media box. */
    private static final class TestNativeAd extends b_2 {
        private final Bundle extras = new Bundle();

        @Override
        public void a() {
        }

        @Override
        public String b() {
            return "Test advertiser";
        }

        @Override
        public String c() {
            return "Test ad body";
        }

        @Override
        public String d() {
            return "Open";
        }

        @Override
        public Bundle e() {
            return extras;
        }

        @Override
        public String f() {
            return "Test ad";
        }

        @Override
        public Image g() {
            return new Image() {
                @Override
                public Drawable a() {
                    return new ColorDrawable(Color.rgb(0x42, 0x85, 0xF4));
                }
            };
        }

        @Override
        public MediaContent h() {
            // A sized box: a ColorDrawable has no size, so a wrap_content MediaView would be empty.
            GradientDrawable media = new GradientDrawable();
            media.setColor(Color.rgb(0xB0, 0xBE, 0xC5));
            media.setSize(640, 360);
            return new MediaContent(media);
        }
    }
}
