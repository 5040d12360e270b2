package com.google.android.gms.tasks;

/**
 * Element type of the queue that ListenerQueue drains.
 */
interface CompletionListener {
}
