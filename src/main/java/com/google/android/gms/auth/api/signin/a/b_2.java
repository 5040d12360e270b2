package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.f;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Process-wide store for the signed-in account, backed by the "com.google.android.gms.signin"
 * preferences file.
 */
public final class b_2 {
    private static b_2 b;
    /**
     * The static lock guards creation of the single instance; lock c guards each preferences read.
     */
    private static final Lock a = new ReentrantLock();
    private final Lock c = new ReentrantLock();
    private final SharedPreferences d;

    private b_2(Context context) {
        this.d = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Reads the entry stored under "googleSignInAccount:<id>"; returns null for an empty id, a
     * missing entry or text that fails JSON parsing.
     */
    private GoogleSignInAccount a(String id) {
        if (!TextUtils.isEmpty(id)) {
            String key = "googleSignInAccount" + ":" + id;
            String account = b(key);
            if (account != null) {
                try {
                    return GoogleSignInAccount.a(account);
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    public static b_2 a(Context context) {
        f.a(context);
        a.lock();
        try {
            if (b == null) {
                // Keeping the application context means the singleton never holds on to an
                // activity.
                b = new b_2(context.getApplicationContext());
            }
            return b;
        } finally {
            a.unlock();
        }
    }

    private String b(String key) {
        this.c.lock();
        try {
            return this.d.getString(key, null);
        } finally {
            this.c.unlock();
        }
    }

    public final GoogleSignInAccount a() {
        // The default entry holds only an id, which then keys the full account record.
        return a(b("defaultGoogleSignInAccount"));
    }
}
