package com.google.android.gms.b;

import com.google.android.gms.common.internal.f;

final class e extends a_2 {
    private boolean c;
    private Exception d;
    private final Object a = new Object();
    private final d_2 b = new d_2();

    /**
     * Records the failure once under the lock, then drains d_2 outside the lock.
     */
    public final void a(Exception exception) {
        f.a(exception, "Exception must not be null");
        synchronized (this.a) {
            f.a(!this.c, "Task is already complete");
            this.c = true;
            this.d = exception;
        }
        this.b.a();
    }
}
