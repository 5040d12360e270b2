/*
 * Callbacks driven by a zoom gesture: begin and end notices, a pause request and the new zoom
 * factor.
 */
package com.midatix.reader;

public interface ZoomController {
    void onPause();

    void onZoomBegin();

    void onZoomEnd();

    void setZoom(float factor);
}
