/*
 * Keeps one Storage per process and reads a saved sign-in account from a private preferences file.
 * getInstance creates the instance under a static lock the first time and returns that same object
 * on every later call. getSavedDefaultGoogleSignInAccount reads a default id and then uses it to
 * look up the full account record. Every preferences read goes through getFromStore, which holds
 * the instance lock for the call.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Process-wide store for the signed-in account, backed by the "com.google.android.gms.signin"
 * preferences file.
 */
public final class Storage {
    /**
     * Null until the first getInstance call; the shown code sets it once and never replaces it.
     */
    private static Storage instance;
    /**
     * The static lock guards creation of the single instance; lock guards each preferences read.
     */
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences preferences;

    private Storage(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * Reads the entry stored under "googleSignInAccount:<id>"; returns null for an empty id, a
     * missing entry or text that fails JSON parsing.
     */
    private GoogleSignInAccount getGoogleSignInAccount(String id) {
        // TextUtils.isEmpty is true for both null and "", so a missing default id ends here with
        // null.
        if (!TextUtils.isEmpty(id)) {
            String key = "googleSignInAccount" + ":" + id;
            String account = getFromStore(key);
            if (account != null) {
                try {
                    // A parse failure is swallowed below and falls through to the null return.
                    return GoogleSignInAccount.fromJson(account);
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    public static Storage getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // Keeping the application context means the singleton never holds on to an
                // activity.
                instance = new Storage(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    private String getFromStore(String key) {
        this.lock.lock();
        try {
            // A missing key returns the null default rather than throwing.
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }

    public final GoogleSignInAccount getSavedDefaultGoogleSignInAccount() {
        // The default entry holds only an id, which then keys the full account record.
        return getGoogleSignInAccount(getFromStore("defaultGoogleSignInAccount"));
    }
}
