// Stand-in for Play Billing's SkuDetailsParams and its Builder (obfuscated names j and j.a as the code calls them).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Which products to look up, and of which type. */
public final class j {
    final List<String> skus;
    final String type;

    private j(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** newBuilder. */
    public static a c() {
        return new a();
    }

    /** SkuDetailsParams.Builder. */
    public static final class a {
        private List<String> skus = new ArrayList<>();
        private String type;

        private a() {
        }

        /** setSkusList. */
        public a b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** setType. */
        public a c(String type) {
            this.type = type;
            return this;
        }

        /** build. */
        public j a() {
            return new j(skus, type);
        }
    }
}
