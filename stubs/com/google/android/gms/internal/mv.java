// Stand-in for the Google Play services type internal.mv named by internal.ll (nothing called).
package com.google.android.gms.internal;

public interface mv {
}
