// Stand-in for Google Play services' argument and state checks (common.internal.f), used by the
// Google fragments under src/main/java/com/google.
package com.google.android.gms.common.internal;

public final class f {
    /** Null check: returns the reference, or throws NullPointerException. */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** Null check with a message. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    /** State check: throws IllegalStateException with the message when the state is false. */
    public static void a(boolean state, Object message) {
        if (!state) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
