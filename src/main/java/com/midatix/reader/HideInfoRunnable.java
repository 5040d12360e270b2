package com.midatix.reader;

/**
 * The Class HideInfoRunnable.
 *
 */
final class HideInfoRunnable implements Runnable
{
    final HideInfoTask task;
    
    /**
     * The Constructor.
     * 
     * @param task The HideInfoTask instance
     */
    HideInfoRunnable(final HideInfoTask task)
    {
        this.task = task;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // Reached through runOnUiThread, so the view animation starts on the UI thread.
        InfoOverlay.fadeOut(task.layout);
    }
}
