// Stand-in for Google Mobile Ads' PublisherAdRequest and its Builder (obfuscated names x.d_2 and x.d_2.a as the code calls them).
package com.google.android.gms.ads.x;

/** An interstitial ad request; it carries nothing here. */
public final class d_2 {

    private d_2() {
    }

    /** PublisherAdRequest.Builder. */
    public static final class a {
        public a() {
        }

        /** build. */
        public d_2 a() {
            return new d_2();
        }
    }
}
