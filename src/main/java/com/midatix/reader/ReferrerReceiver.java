/*
 * Stores the referrer extra of a received broadcast through Prefs under the key "referrer".
 */
package com.midatix.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midatix.pr.Prefs;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getExtras().getString("referrer");
        try {
            // A failure in this write is printed, and the broadcast is otherwise ignored.
            Prefs.put("referrer", referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
