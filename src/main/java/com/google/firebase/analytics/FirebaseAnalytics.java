/*
 * Wraps a cd object given by the caller; the constructor rejects null, so the field is never null
 * once the object is built.
 */
package com.google.firebase.analytics;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.cd;

/**
 * Holds one cd instance, fixed at construction and null-checked first.
 */
public final class FirebaseAnalytics {
    private final cd measurement;

    public FirebaseAnalytics(cd measurement) {
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
    }
}
