/*
 * Reacts only to flings: the velocity goes to ZoomView.startFling, with the horizontal part zeroed
 * while horizontalLocked is set. Every other callback declines the event or does nothing.
 */
package com.midatix.nt.tools.tiles;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ZoomGestureListener
  implements GestureDetector.OnGestureListener
{
  final ZoomView zoomView;

  ZoomGestureListener(ZoomView view)
  {
    this.zoomView = view;
  }

  public final boolean onDown(MotionEvent event)
  {
    return false;
  }

  public final void onLongPress(MotionEvent event)
  {
  }

  public final boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY)
  {
    float horizontal;
    // A locked view can fling only vertically, whatever the horizontal speed of the gesture.
    if (this.zoomView.horizontalLocked) {
      horizontal = 0.0F;
    } else {
      horizontal = velocityX;
    }
    this.zoomView.startFling(horizontal, velocityY);
    return true;
  }

  public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY)
  {
    return false;
  }

  public final void onShowPress(MotionEvent event)
  {
  }

  public final boolean onSingleTapUp(MotionEvent event)
  {
    return false;
  }
}
