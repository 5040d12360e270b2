// Stand-in for the Google Play services type internal.lm named by internal.ll (nothing called).
package com.google.android.gms.internal;

public interface lm {
}
