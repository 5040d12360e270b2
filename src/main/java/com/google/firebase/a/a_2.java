package com.google.firebase.a;

import com.google.android.gms.common.internal.f;
import com.google.android.gms.measurement.internal.cd;

/**
 * Holds one cd instance, fixed at construction and passed through f.a first.
 */
public final class a_2 {
    private final cd a;

    public a_2(cd measurement) {
        f.a(measurement);
        this.a = measurement;
    }
}
