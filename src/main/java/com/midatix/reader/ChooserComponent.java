package com.midatix.reader;

import com.midatix.filechooser.FileChooser;
import com.midatix.filechooser.FileChooserMembersInjector;

/**
 * Wires preferences from the builder's provider into an injector that fills each created chooser.
 */
public final class ChooserComponent implements ChooserCallback {
    private javax.inject.Provider preferencesProvider;
    private dagger.MembersInjector fileChooserMembersInjector;

    private ChooserComponent(ChooserComponentBuilder chooserComponentBuilder) {
        assert chooserComponentBuilder != null;
        // The preferences factory goes through DoubleCheck.provider before being handed to the injector.
        this.preferencesProvider = dagger.internal.DoubleCheck.provider(PreferencesFactory.create(chooserComponentBuilder.appModule));
        this.fileChooserMembersInjector = FileChooserMembersInjector.create(this.preferencesProvider);
    }

    /**
     * The marker byte only selects this constructor; its value is ignored.
     */
    ChooserComponent(ChooserComponentBuilder chooserComponentBuilder, byte marker) {
        this(chooserComponentBuilder);
    }

    public static ChooserComponentBuilder builder() {
        return new ChooserComponentBuilder((byte) 0);
    }

    @Override
    public final void onChooserCreated(FileChooser chooser) {
        this.fileChooserMembersInjector.injectMembers(chooser);
    }
}
