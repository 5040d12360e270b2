// Stand-in for Google Play services' AdRequest and its builder. Ads are not rebuilt: the request
// holds nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
