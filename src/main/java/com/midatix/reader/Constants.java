/*
 * Returns fixed integers built from a base and an offset that stays 0, so getSum returns the base
 * and getMultiplier returns 50 × 6 = 300.
 */
package com.midatix.reader;

public final class Constants {
    private static int offset = 0;
    private static int base = 2228275;

    public static int getSum() {
        return base + offset;
    }

    public static int getMultiplier() {
        return (offset + 50) * (offset + 6);
    }
}
