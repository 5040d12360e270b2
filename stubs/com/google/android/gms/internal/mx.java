// Stand-in for the Google Play services type internal.mx named by internal.ll (nothing called).
package com.google.android.gms.internal;

public interface mx {
}
