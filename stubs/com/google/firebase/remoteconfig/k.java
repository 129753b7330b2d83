// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings and its Builder (obfuscated names k and k.b_2 as the code calls them).
package com.google.firebase.remoteconfig;

/** Fetch settings; the stand-in does not fetch, so they change nothing. */
public final class k {

    private k() {
    }

    /** FirebaseRemoteConfigSettings.Builder. */
    public static final class b_2 {
        public b_2() {
        }

        /** setMinimumFetchIntervalInSeconds. */
        public b_2 d(long seconds) {
            return this;
        }

        /** build. */
        public k c() {
            return new k();
        }
    }
}
