/*
 * Runnable that MainThreadPostTask posts to the main thread; its run does nothing.
 */
package com.midatix.filechooser;

final class EmptyRunnable implements Runnable {
    final MainThreadPostTask task;

    EmptyRunnable(MainThreadPostTask task) {
        this.task = task;
    }

    public void run() {
    }
}
