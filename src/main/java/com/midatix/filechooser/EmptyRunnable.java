package com.midatix.filechooser;

/**
 * Does nothing when run. The task reference is stored but never read.
 */
final class EmptyRunnable implements Runnable {
    final MainThreadPostTask task;

    EmptyRunnable(MainThreadPostTask t) {
        this.task = t;
    }

    public void run() {
    }
}
