package com.midatix.reader;

import android.content.DialogInterface;

/**
 * The Class SpeedLimitDismissListener.
 *
 */
final class SpeedLimitDismissListener implements DialogInterface.OnDismissListener
{
    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
     */
    public void onDismiss(final DialogInterface dialog)
    {
    }
}
