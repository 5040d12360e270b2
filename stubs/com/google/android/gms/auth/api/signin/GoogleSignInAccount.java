// Stand-in for Google Play services' GoogleSignInAccount: sign-in is not rebuilt; it only takes
// the stored JSON it is given (com.google.android.gms.auth.api.signin.internal.Storage).
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    /**
     * Keeps only the parsed object and has no getters such as getEmail.
     */
    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    /** Parses the stored account; text that is not a JSON object throws JSONException. */
    public static GoogleSignInAccount fromJson(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
