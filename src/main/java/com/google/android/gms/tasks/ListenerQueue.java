/*
 * Drains a queue of CompletionListener entries under one lock, so only one thread drains at a time
 * and entries added meanwhile are still taken. It returns at once when there is no queue or a
 * drain is already running.
 */
package com.google.android.gms.tasks;

import java.util.Queue;

final class ListenerQueue {
    private Queue queue;
    private boolean flushing;
    private final Object lock = new Object();

    /**
     * Flag flushing lets only one caller drain at a time; other callers return at once.
     */
    public final void flush() {
        synchronized (this.lock) {
            if (this.queue == null || this.flushing) {
                return;
            }
            this.flushing = true;
        }
        while (true) {
            synchronized (this.lock) {
                // Each poll takes the lock on its own, so entries can be added while draining.
                CompletionListener next = (CompletionListener) this.queue.poll();
                if (next == null) {
                    // Cleared under the same lock as the last poll, so a later flush can start
                    // again.
                    this.flushing = false;
                    return;
                }
            }
        }
    }
}
