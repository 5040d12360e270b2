package com.google.android.gms.b;

import java.util.Queue;

final class d_2 {
    private Queue b;
    private boolean c;
    private final Object a = new Object();

    /**
     * Flag c lets only one caller drain at a time; other callers return at once.
     */
    public final void a() {
        synchronized (this.a) {
            if (this.b == null || this.c) {
                return;
            }
            this.c = true;
        }
        while (true) {
            synchronized (this.a) {
                // Each poll takes the lock on its own, so entries can be added while draining.
                c_2 next = (c_2) this.b.poll();
                if (next == null) {
                    this.c = false;
                    return;
                }
            }
        }
    }
}
