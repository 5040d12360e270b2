/*
 * Opens a mail app with a feedback message whose subject carries the app's version name and label.
 * sendFeedback builds an ACTION_SENDTO mailto intent, taking the subject and body from string
 * resources. buildVersionInfo looks up the version name and label in the PackageManager. A failure
 * while building or starting the intent is logged rather than thrown.
 */
package com.midatix.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.midatix.filechooser.R;
import com.midatix.pr.Logger;

public final class FeedbackEmailSender {
    public static void sendFeedback(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            String versionInfo = buildVersionInfo(activity);
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.email_subject) + versionInfo);
            intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.email_body));
            // setData replaces the type set above, so the intent resolves by the mailto scheme
            // alone.
            intent.setData(Uri.parse("mailto:support@reader.example"));
            // FLAG_ACTIVITY_NEW_TASK starts the mail screen in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.log("!!! Em> " + e);
        }
    }

    private static String buildVersionInfo(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String version = "";
        String appName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), 0);
            version = pi.versionName;
            if (ai != null) {
                // A label that is a CharSequence but not a String makes this cast throw. The catch
                // then keeps the version already read and leaves the name empty.
                appName = (String) pm.getApplicationLabel(ai);
            } else {
                appName = "(unknown)";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With version name V and label L, this yields " (version V L)". If the lookup fails,
        // whichever part was not read stays empty.
        return " (version " + version + " " + appName + ")";
    }
}
