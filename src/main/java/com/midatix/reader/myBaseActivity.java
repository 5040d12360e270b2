/*
 * An abstract Activity base that declares itself a ChooserHost. Activity already supplies
 * getResources, getWindowManager and setRequestedOrientation, so concrete subclasses still have to
 * add showMessage.
 */
package com.midatix.reader;

import android.app.Activity;

public abstract class myBaseActivity extends Activity implements ChooserHost {
    private static String defaultTitle = "";
}
