/*
 * Collects the PreferencesProvider that ChooserComponent needs. build refuses to run until
 * setAppModule has supplied one.
 */
package com.midatix.reader;

public final class ChooserComponentBuilder {
    PreferencesProvider appModule;

    private ChooserComponentBuilder() {
    }

    /**
     * The byte parameter only tells this package-visible constructor apart from the private one;
     * ChooserComponent.builder passes 0.
     */
    ChooserComponentBuilder(byte marker) {
        this();
    }

    public final ChooserCallback build() {
        if (this.appModule != null) {
            return new ChooserComponent(this, (byte) 0);
        }
        // The message names the missing type by its canonical class name.
        throw new IllegalStateException(PreferencesProvider.class.getCanonicalName() + " must be set");
    }

    public final ChooserComponentBuilder setAppModule(PreferencesProvider preferencesProvider) {
        // The provider passes through Preconditions.checkNotNull before being stored.
        this.appModule = dagger.internal.Preconditions.checkNotNull(preferencesProvider);
        return this;
    }
}
