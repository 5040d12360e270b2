/*
 * Creates its own task when built and forwards failures to it.
 */
package com.google.android.gms.tasks;

public final class TaskCompletionSource {
    private final TaskImpl task = new TaskImpl();

    /**
     * Hands the failure to the task, which refuses a second completion.
     */
    public final void setException(Exception exception) {
        this.task.setException(exception);
    }
}
