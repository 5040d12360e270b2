/*
 * A java.util.Timer subclass whose constructor sets the private count of each new instance to 1.
 */
package com.midatix.reader;

import java.util.Timer;

public final class SingleRunTimer extends Timer {
    private int count = 0;

    public SingleRunTimer() {
        if (this.count == 0) {
            this.count++;
        }
    }
}
