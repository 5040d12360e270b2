/*
 * Builds a smart-banner AdView for an activity and then asks it to load an ad. createAdView must
 * run before loadAd, because loadAd reaches the view only through the adRef it sets.
 */
package com.midatix.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.midatix.filechooser.R;

import java.lang.ref.WeakReference;

public final class AdBannerLoader {
    /**
     * Weakly held, so loadAd works only while the view is still strongly reachable, for example
     * from the layout it was added to.
     */
    private static WeakReference adRef = null;
    private static SharedPreferences prefs;

    /**
     * The referenced activity must still be alive, because it supplies both the preferences and
     * the view's context.
     */
    public static View createAdView(WeakReference activityRef) {
        prefs = ((Activity) activityRef.get()).getSharedPreferences("apprater", Context.MODE_PRIVATE);
        AdView adView = new AdView((Context) activityRef.get());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adRef = new WeakReference(adView);
        ((AdView) adRef.get()).setId(R.id.adview);
        return (View) adRef.get();
    }

    public static void loadAd() {
        ((AdView) adRef.get()).loadAd(new AdRequest.Builder().build());
    }
}
