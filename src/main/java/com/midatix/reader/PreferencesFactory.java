package com.midatix.reader;

import android.content.SharedPreferences;

/**
 * Supplies SharedPreferences from the provider through a().
 */
public final class PreferencesFactory implements a.a.b_2 {
    private final PreferencesProvider module;

    private PreferencesFactory(PreferencesProvider preferencesProvider) {
        // An assert only; with assertions off, a null provider is stored and fails later in a().
        assert preferencesProvider != null;
        this.module = preferencesProvider;
    }

    public static a.a.b_2 create(PreferencesProvider preferencesProvider) {
        return new PreferencesFactory(preferencesProvider);
    }

    @Override
    public final Object a() {
        SharedPreferences preferences = this.module.getPreferences();
        // A null from the provider throws here instead of being handed on.
        if (preferences == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return (SharedPreferences) preferences;
    }
}
