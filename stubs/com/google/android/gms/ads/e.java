// Stand-in for Google Play services' ad request builder (ads.e). Ads are not rebuilt: the request
// holds nothing, so the builder itself serves as the built request.
package com.google.android.gms.ads;

public final class e {
    /** Builds the request. */
    public final e a() {
        return this;
    }
}
