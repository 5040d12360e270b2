/*
 * Supplies the application's default SharedPreferences to PreferencesFactory, which hands them to
 * ChooserComponent's injection.
 */
package com.midatix.reader;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PreferencesProvider {
    private Application application;

    PreferencesProvider(Application application) {
        this.application = application;
    }

    final SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.application);
    }
}
