/*
 * Handles the speed-limit dialog's buy button: opens the ConfigProvider URI in a viewing activity,
 * then dismisses DialogHelper's shared dialog.
 */
package com.midatix.reader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class BuyClickListener implements View.OnClickListener
{
    public void onClick(final View v)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(new ConfigProvider().getDecodedValue()));
        ((Context) DialogHelper.contextRef.get()).startActivity(intent);
        DialogHelper.dialog.dismiss();
    }
}
