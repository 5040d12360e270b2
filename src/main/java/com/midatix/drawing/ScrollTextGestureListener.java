/*
 * Turns gesture callbacks into vertical scrolling of a ScrollTextView. A touch-down stops any
 * running fling. A fling starts the shared static scroller, and a drag scrolls the view by the
 * reported vertical distance. Horizontal motion is ignored, and each callback returns true.
 */
package com.midatix.drawing;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollTextGestureListener extends GestureDetector.SimpleOnGestureListener {

    //~--- fields -------------------------------------------------------------

    final ScrollTextView view;

    //~--- constructors -------------------------------------------------------

    ScrollTextGestureListener(ScrollTextView text) {
        view = text;
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public final boolean onDown(MotionEvent event) {
        // Returning true claims the down event, so the detector goes on to report the scrolls and
        // flings that follow.
        ScrollTextView.stopFling();

        return true;
    }

    @Override
    public final boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        // The velocity is clamped and negated, because a downward finger fling must lower the
        // scroll offset. X is pinned to 0..0 and Y to 0..getMaxScrollY, so the fling never leaves
        // the text.
        ScrollTextView.scroller.fling(view.getScrollX(), view.getScrollY(), 0, -ScrollTextView.clampVelocity(velocityY),
                                      0, 0, 0, ScrollTextView.getMaxScrollY());

        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // distanceY is the distance since the last event, positive when moving down; at the bottom
        // only upward moves apply.
        if (ScrollTextView.getInstance().getScrollY() < ScrollTextView.getMaxScrollY() ||
                (distanceY < 0.0F)) {
            // The int cast drops the fraction, so a move of 0.8 px scrolls nothing.
            view.scrollBy(0, (int) distanceY);
        }

        return true;
    }
}
