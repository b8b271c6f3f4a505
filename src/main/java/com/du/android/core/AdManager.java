/*
 * Loads a banner ad into an activity's adView and forwards the activity's pause, resume and
 * destroy events to it. loadAds returns the AdView only when ads are enabled and the view exists,
 * and otherwise returns null. Callers pass that result back to onLifecycle, which ignores null, so
 * a screen without ads can call it unconditionally.
 */
package com.du.android.core;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.du.android.core.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdManager {

    /**
     * Builds a request that marks the emulator and one fixed identifier as test devices; every
     * loadAds call builds a fresh one.
     */
    private static AdRequest createAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("701802C3DA494E4E0B5595ADBE08CC3D")
                .build();
    }

    public static AdView loadAds(Activity activity) {
        try {
            if(DuApplication.showAds(activity)) {
                AdView adView = (AdView) activity.findViewById(R.id.adView);

                if (adView != null) {
                    adView.loadAd(AdManager.createAdRequest());
                    FrameLayout hereWillBeBanner =  (FrameLayout) activity.findViewById(R.id.hereWillBeBanner);
                    hereWillBeBanner.setVisibility(View.VISIBLE);
                    return adView;
                }
            }
        } catch(Exception e) {
            // Any failure, such as a view of the wrong type, is logged and reported to analytics,
            // and the method falls through to return null, so callers treat errors like disabled
            // ads.
            Log.e("AdManager", "Unable to load ads", e);
            Util.sendExceptionToAnalytics(activity, e);
        }
            return null;
    }

    public static void onLifecycle(AdView adView, AdLifecycle lifecycle) {
        if (adView != null) {
            try {
                // Each lifecycle value maps to the matching AdView call; errors here are only
                // logged, not reported to analytics.
                switch (lifecycle) {
                    case PAUSE:
                        adView.pause();
                        break;
                    case DESTROY:
                        adView.destroy();
                        break;
                    case RESUME:
                        adView.resume();
                        break;
                }
            } catch (Exception e) {
                Log.e("AdManager", "onLifeCycle error", e);
            }
        }
    }

    public static enum AdLifecycle {
        PAUSE, DESTROY, RESUME
    }
}
