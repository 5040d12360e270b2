/*
 * Dagger members injector that fills FileChooser.prefs. create wraps the provider; injectMembers
 * casts the target, throws NullPointerException for null and sets prefs from provider.get(). The
 * assert on the provider only runs when assertions are enabled.
 */
package com.midatix.filechooser;

import android.content.SharedPreferences;

public final class FileChooserMembersInjector implements dagger.MembersInjector {
    private final javax.inject.Provider prefsProvider;

    private FileChooserMembersInjector(javax.inject.Provider prefs) {
        assert prefs != null;
        prefsProvider = prefs;
    }

    public static dagger.MembersInjector create(javax.inject.Provider prefs) {
        return new FileChooserMembersInjector(prefs);
    }

    @Override
    public void injectMembers(Object target) {
        FileChooser instance = (FileChooser) target;
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.prefs = (SharedPreferences) prefsProvider.get();
    }

}
