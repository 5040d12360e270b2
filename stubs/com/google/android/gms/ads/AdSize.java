// Stand-in for Google Play services' AdSize. Sizes are in dp; width -1 is the full width.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full-width banner, 50 dp tall. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
