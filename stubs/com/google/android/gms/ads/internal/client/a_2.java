// Stand-in for the Google Play services ads type client.a_2 named by internal.ll (nothing called).
package com.google.android.gms.ads.internal.client;

public interface a_2 {
}
