/*
 * Places an ad banner at the bottom of an activity's relativeLayout1. showBanner wraps the AdView
 * from AdBannerLoader in a vertical LinearLayout, adds it to the layout and starts the ad request.
 * All state sits in static weak references to the activity, layout, container and banner, so it is
 * shared across activities and can vanish once they are collected. showBanner calls removeBanner
 * first when an earlier banner is still alive, so the new activity gets its own banner.
 */
package com.midatix.reader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.midatix.filechooser.R;
import com.midatix.pr.Logger;

import java.lang.ref.WeakReference;

public final class BannerHost {
    private static WeakReference layoutRef;
    private static WeakReference activityRef;
    private static boolean initialized;
    private static WeakReference containerRef;
    private static WeakReference bannerRef = null;

    /**
     * A failure, such as a null layoutRef before the first init or showBanner, is swallowed before
     * bannerRef is cleared, so bannerRef keeps its old value.
     */
    public static void removeBanner() {
        try {
            ((RelativeLayout) layoutRef.get()).removeView((View) containerRef.get());
            bannerRef = null;
        } catch (Exception e) {
        }
    }

    /**
     * Only records the activity and its layout, without building or loading a banner. Errors are
     * logged, not thrown.
     */
    public static void init(Activity presentActivity) {
        if (!initialized) {
            try {
                activityRef = new WeakReference(presentActivity);
                layoutRef = new WeakReference((RelativeLayout) ((Activity) activityRef.get()).findViewById(R.id.relativeLayout1));
            } catch (Exception e) {
                Logger.log(e.toString());
            }
        }
    }

    /**
     * Clears the flag that both init and showBanner check before doing any work.
     */
    public static void reset() {
        initialized = false;
    }

    public static void showBanner(Activity presentActivity) {
        try {
            if (!initialized) {
                activityRef = new WeakReference(presentActivity);
                // An older banner that is still reachable is detached from its previous layout
                // before the new layout is looked up.
                if (bannerRef != null && bannerRef.get() != null) {
                    removeBanner();
                }
                layoutRef = new WeakReference((RelativeLayout) ((Activity) activityRef.get()).findViewById(R.id.relativeLayout1));
                // This holds after the removal above, since removeBanner nulls bannerRef, and also
                // when the old container has been collected.
                if (bannerRef == null || bannerRef.get() == null) {
                    containerRef = new WeakReference(new LinearLayout((Context) activityRef.get()));
                    // Full width, its own height.
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout) containerRef.get()).setOrientation(LinearLayout.VERTICAL);
                    // Pins the banner to the bottom edge.
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout) layoutRef.get()).addView((View) containerRef.get(), adParams);
                    // bannerRef and containerRef point to the same LinearLayout, and the AdView is
                    // added into it.
                    bannerRef = new WeakReference(containerRef.get());
                    ((LinearLayout) bannerRef.get()).addView(AdBannerLoader.createAdView(activityRef));
                    // loadAd acts on the view that createAdView has just stored, so this call must
                    // follow it.
                    AdBannerLoader.loadAd();
                }
            }
        } catch (Exception e) {
            // Any failure in building the banner is only printed, leaving whatever references were
            // already set.
            e.printStackTrace();
        }
    }
}
