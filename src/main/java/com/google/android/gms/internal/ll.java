/*
 * Declares a contract extending mv with seven methods named a, b or c, taking a URL string, script
 * strings, an lm callback or four ads-client objects; b() returns an mx.
 */
package com.google.android.gms.internal;

public interface ll extends mv {

    void a();

    void a(com.google.android.gms.ads.internal.client.a_2 clientParams,
            com.google.android.gms.ads.internal.overlay.u overlayListener, id adInfo,
            com.google.android.gms.ads.internal.overlay.af overlayParams);

    void a(lm callback);

    void a(String url);

    mx b();

    void b(String script);

    void c(String js);
}
