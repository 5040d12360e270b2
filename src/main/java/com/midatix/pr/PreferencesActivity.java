/*
 * Shows the preference screen built from R.xml.preferences and can open one entry's dialog right
 * away.
 */
package com.midatix.pr;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.midatix.filechooser.R;

/**
 * The settings screen. The intent extra "open" names the key of a preference whose dialog opens
 * at once, as if its row had been tapped.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        String key = getIntent().getStringExtra("open");
        // No extra, or a key that names no preference, leaves the screen as it is.
        Preference preference = key == null ? null : findPreference(key);
        // Runs only on a fresh start, so a recreated activity with saved state does not open the
        // dialog again from here.
        if (savedInstanceState == null && preference != null) {
            PreferenceScreen screen = getPreferenceScreen();
            ListAdapter rows = screen.getRootAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                if (rows.getItem(i) == preference) {
                    // The row is matched by identity, and its position goes to the screen's click
                    // handler, which acts as a tap on that row.
                    screen.onItemClick(null, null, i, 0);
                }
            }
        }
    }
}
