package com.midatix.reader;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * The Class FadeOutListener.
 *
 */
final class FadeOutListener implements Animation.AnimationListener
{
    /**
     * Hides the layout once the fade ends.
     */
    final RelativeLayout layout;
    
    /**
     * The Constructor.
     * 
     * @param layout the layout to hide when the animation ends
     */
    FadeOutListener(final RelativeLayout layout)
    {
        this.layout = layout;
    }
    
    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    public void onAnimationStart(final Animation animation)
    {
    }
    
    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    public void onAnimationRepeat(final Animation animation)
    {
    }
    
    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    public void onAnimationEnd(final Animation animation)
    {
        // An alpha animation does not change the view's visibility. Without this the layout would
        // be drawn fully opaque again after the fade.
        layout.setVisibility(View.GONE);
    }
}
