// Stand-in for Google Mobile Ads' AdRequest and its Builder (obfuscated names e_2 and e_2.a as the code calls them).
package com.google.android.gms.ads;

/** An ad request; it carries nothing here. */
public final class e_2 {

    private e_2() {
    }

    /** AdRequest.Builder. */
    public static final class a {
        public a() {
        }

        /** build. */
        public e_2 d() {
            return new e_2();
        }
    }
}
