package com.google.android.gms.b;

/**
 * Element type of the queue that d_2 drains.
 */
interface c_2 {
}
