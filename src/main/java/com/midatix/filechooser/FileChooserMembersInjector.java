package com.midatix.filechooser;

import android.content.SharedPreferences;

/**
 * Fills FileChooser.prefs from the provider, which is asked again on every injection.
 */
public final class FileChooserMembersInjector implements a.a_2 {
    private final b.a.a_2 prefsProvider;

    private FileChooserMembersInjector(b.a.a_2 prefs) {
        // Checked only when assertions are enabled.
        assert prefs != null;
        prefsProvider = prefs;
    }

    public static a.a_2 create(b.a.a_2 prefs) {
        return new FileChooserMembersInjector(prefs);
    }

    @Override
    public void a(Object target) {
        FileChooser instance = (FileChooser) target;
        // A null target throws before the provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.prefs = (SharedPreferences) prefsProvider.a();
    }

}
