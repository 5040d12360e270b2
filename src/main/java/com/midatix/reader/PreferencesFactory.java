package com.midatix.reader;

import android.content.SharedPreferences;

/**
 * Supplies SharedPreferences from the provider through get().
 */
public final class PreferencesFactory implements dagger.internal.Factory {
    private final PreferencesProvider module;

    private PreferencesFactory(PreferencesProvider preferencesProvider) {
        // An assert only; with assertions off, a null provider is stored and fails later in get().
        assert preferencesProvider != null;
        this.module = preferencesProvider;
    }

    public static dagger.internal.Factory create(PreferencesProvider preferencesProvider) {
        return new PreferencesFactory(preferencesProvider);
    }

    @Override
    public final Object get() {
        SharedPreferences preferences = this.module.getPreferences();
        // A null from the provider throws here instead of being handed on.
        if (preferences == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return preferences;
    }
}
