// Stand-in for the Android support library's ActivityCompat (android.support.v4.app.a_2).
package android.support.v4.app;

import android.app.Activity;

public final class a_2 {
    /** Asks for the permissions with request code 1, answered in onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
