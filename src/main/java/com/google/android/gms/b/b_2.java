package com.google.android.gms.b;

public final class b_2 {
    private final e a = new e();

    /**
     * Hands the failure to e, which refuses a second completion.
     */
    public final void a(Exception exception) {
        this.a.a(exception);
    }
}
