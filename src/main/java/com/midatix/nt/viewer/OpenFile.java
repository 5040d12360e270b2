/*
 * Hosts one ZoomView, created in onCreate with this activity passed as both the context and the
 * open file. gotoOuterPage works only after onCreate, once the view exists.
 */
package com.midatix.nt.viewer;

import android.app.Activity;
import android.os.Bundle;

import com.midatix.nt.tools.tiles.ZoomView;

/**
 * Activity showing an open document's page in a ZoomView.
 */
public class OpenFile extends Activity {
    private ZoomView zoomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoomView = new ZoomView(this, this);
        setContentView(zoomView);
    }

    /** Leaves a zoomed part for the whole (outer) page. */
    public void gotoOuterPage() {
        zoomView.showWholePage();
    }
}
