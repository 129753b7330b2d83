// Stand-in for Google Mobile Ads' doubleclick.PublisherAdRequest and its Builder.
package com.google.android.gms.ads.doubleclick;

/** An interstitial ad request; it carries nothing here. */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
