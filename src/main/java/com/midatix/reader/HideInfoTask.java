/*
 * Timer task that ends an info message. On the timer thread it checks that the activity still
 * exists, then posts a HideInfoRunnable to that activity's UI thread, where the layout is faded
 * out.
 */
package com.midatix.reader;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * The Class HideInfoTask.
 * 
 */
final class HideInfoTask extends TimerTask
{
    final RelativeLayout layout;
    final WeakReference activityRef;
    
    /**
     * The Constructor.
     */
    HideInfoTask(final WeakReference activity, final RelativeLayout layout)
    {
    	this.activityRef = activity;
        this.layout = layout;
    }
    
    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run()
    {
    	// If the activity has been collected there is no UI thread to post to, so the hide is
    	// skipped.
    	if (activityRef != null && activityRef.get() != null)
    	{
            ((Activity)activityRef.get()).runOnUiThread(new HideInfoRunnable(this));
    	}
    }
}
