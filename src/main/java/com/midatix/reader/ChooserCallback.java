/*
 * A callback that receives each newly created FileChooser; ChooserComponent implements it by
 * injecting the chooser's members.
 */
package com.midatix.reader;

import com.midatix.filechooser.FileChooser;

public interface ChooserCallback {
    void onChooserCreated(FileChooser fileChooser);
}
