// Stand-in for Google Play services' ad size (ads.f). Sizes are in dp; width -1 is the full width.
package com.google.android.gms.ads;

public final class f {
    /** Full-width banner, 50 dp tall. */
    public static final f g = new f(-1, 50);

    final int width;
    final int height;

    private f(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
