/*
 * Records the current wall-clock time in milliseconds in a package-visible static field.
 */
package com.midatix.reader;

public final class TimeMarker {
    static long startTime;

    public static void markStart() {
        startTime = System.currentTimeMillis();
    }
}
