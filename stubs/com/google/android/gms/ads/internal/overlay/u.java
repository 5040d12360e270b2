// Stand-in for the Google Play services ads type overlay.u named by internal.ll (nothing called).
package com.google.android.gms.ads.internal.overlay;

public interface u {
}
