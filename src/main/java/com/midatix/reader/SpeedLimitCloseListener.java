/*
 * Close button handler: dismisses whichever dialog DialogHelper's shared field holds.
 */
package com.midatix.reader;

import android.view.View;

final class SpeedLimitCloseListener implements View.OnClickListener
{
	public void onClick(final View v)
    {
		DialogHelper.dialog.dismiss();
    }
}
