/*
 * Holds a task's completion state: setException marks the task complete with the given exception,
 * then flushes its listener queue.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl extends Task {
    private boolean complete;
    private Exception exception;
    private final Object lock = new Object();
    private final ListenerQueue listenerQueue = new ListenerQueue();

    /**
     * Records the failure once under the lock, then drains the listener queue outside the lock.
     */
    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            // A second completion fails here, before any field changes, so the first exception
            // stays.
            Preconditions.checkState(!this.complete, "Task is already complete");
            this.complete = true;
            this.exception = exception;
        }
        this.listenerQueue.flush();
    }
}
