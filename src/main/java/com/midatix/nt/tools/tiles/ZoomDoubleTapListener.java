/*
 * Handles double and single taps for a ZoomView. In zoom mode 1 a double tap moves the tap point
 * to the centre and doubles the zoom. In mode 2 it alternates between doubling, which saves the
 * old scale and horizontal offset, and restoring them. A confirmed single tap at least 600 ms
 * after lastTapTime calls gotoOuterPage when the view is not loading. Unless the tap is near the
 * overlay, it then dispatches the key mapped for the upper or lower half of the view.
 */
package com.midatix.nt.tools.tiles;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.midatix.nt.viewer.OpenFile;

final class ZoomDoubleTapListener
        implements GestureDetector.OnDoubleTapListener
{
  final ZoomView view;
  final OpenFile file;
  final ZoomView redrawView;

  ZoomDoubleTapListener(ZoomView zoomView, OpenFile openFile, ZoomView target)
  {
    this.view = zoomView;
    this.file = openFile;
    this.redrawView = target;
  }

  public final boolean onDoubleTap(MotionEvent event) {
    boolean handled = true;
    switch (this.view.zoomMode) {
      case 1:
        // Adds the tap's distance from the centre before zooming. With viewWidth 800 and x 600,
        // offsetX grows by 600 - 400 = 200.
        this.view.offsetX = ((int)(this.view.offsetX + (event.getX() - this.view.viewWidth / 2)));
        this.view.offsetY = ((int)(this.view.offsetY + (event.getY() - this.view.viewHeight / 2)));
        this.view.zoomBy(2.0F);
        break;
      case 2:
        // A savedScale of 0 means nothing is saved, so this branch restores and the other branch
        // zooms.
        if (this.view.savedScale != 0) {
          this.view.offsetX = this.view.savedOffsetX;
          // Rescales the vertical offset to the restored scale. With offsetY 300, saved 100 and
          // current 200, it becomes 150.
          this.view.offsetY = (this.view.offsetY * this.view.savedScale / this.view.currentScale);
          this.view.currentScale = this.view.savedScale;
          this.view.invalidate();
          // Clearing the saved scale makes the next double tap zoom in again.
          this.view.savedScale = 0;
        } else {
          int oldOffsetX = this.view.offsetX;
          // The scale is read before zoomBy changes it, so the value saved below is the pre-zoom
          // one.
          int oldScale = this.view.currentScale;
          this.view.offsetX = ((int)(this.view.offsetX + (event.getX() - this.view.viewWidth / 2)));
          this.view.offsetY = ((int)(this.view.offsetY + (event.getY() - this.view.viewHeight / 2)));
          this.view.zoomBy(2.0F);
          this.view.savedScale = oldScale;
          this.view.savedOffsetX = oldOffsetX;
        }
        break;
      default:
        // Other modes leave the tap unconsumed.
        handled = false;
    }

    return handled;
  }

  public final boolean onDoubleTapEvent(MotionEvent event)
  {
    return false;
  }

  public final boolean onSingleTapConfirmed(MotionEvent event)
  {
    boolean handled = false;
    // Taps within 600 ms of lastTapTime are ignored. With lastTapTime 1000, a tap at 1500 does
    // nothing and one at 1600 is handled.
    if (this.view.lastTapTime + 600L <= SystemClock.uptimeMillis()) {
      if (!this.view.loading) {
        this.file.gotoOuterPage();
        this.redrawView.invalidate();
      }
      if (this.view.overlayView != null) {
        Rect rect = new Rect();
        this.view.overlayView.getDrawingRect(rect);
        // Grows the overlay's rectangle by 5 px on each side.
        rect.set(rect.left - 5, rect.top - 5, rect.right + 5, rect.bottom + 5);
        // taps on or near the overlay are left to it
        if (rect.contains((int)event.getX(), (int)event.getY())) {
          return handled;
        }
      }
      // The half is chosen by comparing y with viewHeight / 2. With viewHeight 1000, y 499 picks
      // the first code and y 500 the second. The tap counts as handled only if dispatchKey reports
      // it.
      handled = this.view.dispatchKey(this.view.keyMapper.keyFor(event.getY() < this.view.viewHeight / 2 ? 1000004 : 1000005));
    }
    return handled;
  }
}
