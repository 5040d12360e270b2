package com.midatix.reader;

import android.app.Application;

public class MyApp extends Application {
    private ChooserCallback chooserCallback;

    public final ChooserCallback getChooserCallback() {
        return this.chooserCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Before any screen runs, so ReferrerReceiver can already store through Prefs.
        com.midatix.pr.Prefs.init(this);
        // Built once per process here; getChooserCallback returns null until onCreate has run.
        this.chooserCallback = ChooserComponent.builder().setAppModule(new PreferencesProvider(this)).build();
    }
}
