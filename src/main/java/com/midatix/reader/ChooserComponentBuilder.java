package com.midatix.reader;

public final class ChooserComponentBuilder {
    PreferencesProvider appModule;

    private ChooserComponentBuilder() {
    }

    ChooserComponentBuilder(byte marker) {
        this();
    }

    /**
     * Building without setAppModule throws IllegalStateException naming PreferencesProvider.
     */
    public final ChooserCallback build() {
        if (this.appModule != null) {
            return new ChooserComponent(this, (byte) 0);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PreferencesProvider.class.getCanonicalName());
        stringBuilder.append(" must be set");
        throw new IllegalStateException(stringBuilder.toString());
    }

    public final ChooserComponentBuilder setAppModule(PreferencesProvider preferencesProvider) {
        // The provider passes through Preconditions.checkNotNull before being stored.
        this.appModule = (PreferencesProvider) dagger.internal.Preconditions.checkNotNull(preferencesProvider);
        return this;
    }
}
