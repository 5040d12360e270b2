/*
 * Lays the flip overlay out at a stored x when run.
 */
package com.midatix.nt.tools.pdf;

final class MoveRunnable implements Runnable {

    final int x;

    MoveRunnable(int x) {
        this.x = x;
    }

    public final void run() {
        PageTurner.layoutPage(x);
    }
}
