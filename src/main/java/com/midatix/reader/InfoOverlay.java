/*
 * Shows short-lived notices in an activity's infoTexts layout and controls the page-turn arrow
 * images. showInfo and showSideInfo store the activity, then showInfoLayout makes the layout
 * visible, hides the arrows and schedules a HideInfoTask 600 ms later. That task calls fadeOut on
 * the UI thread, and fadeOut runs a one-second alpha animation whose FadeOutListener sets the
 * layout to GONE. The static activityRef is shared state: showArrows and the arrow lookups in
 * showInfoLayout read it, so one of the two show methods must have run first.
 */
package com.midatix.reader;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatix.filechooser.R;

import java.lang.ref.WeakReference;

/**
 The Class InfoOverlay.

 */
public final class InfoOverlay
{
    /**
     * Null until showInfo or showSideInfo has run once; showArrows depends on it.
     */
    private static WeakReference activityRef;
    private static Animation fadeAnimation;
    /**
     * Recreated on every show, so only the newest schedule is left to hide the layout.
     */
    private static SingleRunTimer hideTimer;

    /**
     * Shows the arrows.
     *
     * @param side
     *            0 shows the left arrows, any other value the right arrows
     */
    public static void showArrows(final int side)
    {
        ImageView leftArrow = null;
        ImageView rightArrow = null;

        // The right-side pair is fetched first and is replaced by the left-side pair only when
        // side is 0; the second image of a pair may be absent from the layout.
        leftArrow = (ImageView) ((Activity) activityRef.get())
                .findViewById(R.id.imageRightArrow);
        rightArrow = (ImageView) ((Activity) activityRef.get())
                .findViewById(R.id.imageRightArrow2);

        if (side == 0)
        {
            leftArrow = (ImageView) ((Activity) activityRef.get())
                    .findViewById(R.id.imageLeftArrow);
            rightArrow = (ImageView) ((Activity) activityRef.get())
                    .findViewById(R.id.imageLeftArrow2);
        }

        // The first arrow of the pair is assumed present; only the second one is null-checked.
        leftArrow.setVisibility(View.VISIBLE);

        if (rightArrow != null)
        {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fade out.
     *
     * @param layout
     *            the layout
     */
    public static void fadeOut(final RelativeLayout layout)
    {
        // Runs from fully opaque to transparent over 1000 ms; the listener then sets GONE, so the
        // layout ends hidden instead of merely invisible.
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new FadeOutListener(layout));
        layout.startAnimation(fadeAnimation);
    }

    private static void showInfoLayout(final WeakReference activity)
    {
        final RelativeLayout layout = (RelativeLayout) ((Activity) activity.get())
                .findViewById(R.id.infoTexts);
        if (layout != null)
        {
            layout.setVisibility(View.VISIBLE);
            layout.bringToFront();

            try
            {
                // The previous timer is cancelled and purged before a new one replaces it, so the
                // 600 ms countdown restarts from the latest message.
                if (hideTimer == null)
                {
                    hideTimer = new SingleRunTimer();
                }
                else
                {
                    hideTimer.cancel();
                    hideTimer.purge();
                    hideTimer = new SingleRunTimer();
                }

                // Stops a fade still running from an earlier message, so the layout is fully
                // visible again for the new one.
                layout.clearAnimation();
                layout.setVisibility(View.VISIBLE);
                // With the one-second fade, a message is fully gone about 1.6 s after the last
                // show call.
                hideTimer.schedule(new HideInfoTask(activity, layout), 600);
            }
            catch (Exception e)
            {
                // Any failure here is only printed; the caller still sets the message text.
                e.printStackTrace();
            }
        }

        // These lookups use the static activityRef, not the parameter; both callers assign it the
        // same reference just before calling.
        ImageView rightArrow = (ImageView) ((Activity) activityRef.get())
                .findViewById(R.id.imageRightArrow);
        ImageView rightArrow2 = (ImageView) ((Activity) activityRef.get())
                .findViewById(R.id.imageRightArrow2);
        ImageView leftArrow = (ImageView) ((Activity) activityRef.get())
                .findViewById(R.id.imageLeftArrow);
        ImageView leftArrow2 = (ImageView) ((Activity) activityRef.get())
                .findViewById(R.id.imageLeftArrow2);
        // Arrows are hidden whenever info is shown; showArrows makes them visible again.
        rightArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);

        if (rightArrow2 != null)
        {
            rightArrow2.setVisibility(View.GONE);
        }

        if (leftArrow2 != null)
        {
            leftArrow2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text size, converted to sp and rounded to one decimal, as an
     * info notification.
     *
     * @param activity
     *            the activity
     * @param newSize
     *            the new size that the text was zoomed to
     */
    public static void showTextSizeMessage(final WeakReference activity,
            final float newSize)
    {
        // scaledDensity is pixels per sp. For example, newSize 40 px at density 3 gives 40*10/3 =
        // 133.33, rounded to 133, divided by 10 = 13.3.
        final float scaleFactor = ((Activity) activity.get()).getResources()
                .getDisplayMetrics().scaledDensity;
        final float fontSizeSp = newSize * 10 / scaleFactor;
        final float roundedSize = Math.round(fontSizeSp) / (float) 10;

        // Shown as the localized prefix, a space, then the size, e.g. "... 13.3".
        final String message = ((Activity) activity.get()).getResources()
                .getString(R.string.change_textSize_message)
                + " "
                + roundedSize;
        showInfo(activity, message);
    }

    /**
     * Show a text info notification to the user.
     *
     * @param activity
     *            the activity
     * @param message
     *            the message
     */
    public static void showInfo(final WeakReference activity,
            final String message)
    {
        // Stored before showInfoLayout because its arrow lookups read the static field.
        activityRef = activity;
        showInfoLayout(activity);

        TextView textView = null;

        textView = (TextView) ((Activity) activity.get())
                .findViewById(R.id.info_text);

        // The text size is reset to 14 sp on every message.
        textView.setText(message);
        textView.setTextSize(14);
    }

    /**
     * Shows the info notification on both the left and the right info text.
     *
     * @param activity
     *            the activity
     * @param message
     *            the message
     */
    public static void showSideInfo(final WeakReference activity,
            final String message)
    {
        // Same flow as showInfo, but the left and right info texts both receive the message.
        activityRef = activity;
        showInfoLayout(activity);

        TextView textViewLeft = null;
        TextView textViewRight = null;

        textViewLeft = (TextView) ((Activity) activity.get())
                .findViewById(R.id.left_info_text);
        textViewRight = (TextView) ((Activity) activity.get())
                .findViewById(R.id.right_info_text);

        textViewLeft.setText(message);
        textViewRight.setText(message);
        textViewLeft.setTextSize(14);
        textViewRight.setTextSize(14);

    }
}
