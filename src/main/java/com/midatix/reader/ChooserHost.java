/*
 * The activity-like surface a chooser needs: resources, the window manager, orientation control
 * and a way to show a message.
 */
package com.midatix.reader;

import android.content.res.Resources;
import android.view.WindowManager;

public interface ChooserHost {
    Resources getResources();

    WindowManager getWindowManager();

    void setRequestedOrientation(int orientation);

    void showMessage(String message);
}
