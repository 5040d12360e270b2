package com.midatix.reader;

import com.midatix.filechooser.FileChooser;
import com.midatix.filechooser.FileChooserMembersInjector;

/**
 * Wires preferences from the builder's provider into a presenter that fills each created chooser.
 */
public final class ChooserComponent implements ChooserCallback {
    private javax.inject.Provider presenterProvider;
    private dagger.MembersInjector presenter;

    private ChooserComponent(ChooserComponentBuilder chooserComponentBuilder) {
        assert chooserComponentBuilder != null;
        // The preferences factory goes through DoubleCheck.provider before being handed to the injector.
        this.presenterProvider = dagger.internal.DoubleCheck.provider(PreferencesFactory.create(chooserComponentBuilder.appModule));
        this.presenter = FileChooserMembersInjector.create(this.presenterProvider);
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
        this.presenter.injectMembers(chooser);
    }
}
