/*
 * Checks under Robolectric that the banner ad and the analytics tracker follow each screen's
 * lifecycle, and that a banner which fails to load degrades quietly. Both tests read back what the
 * shadowed ad view and tracker wrote to the log and compare per-tag message lists, so the log has
 * to be cleared between cases.
 */
package com.du.android.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import com.du.android.core.util.Util;
import com.google.android.gms.ads.AdView;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    /**
     * Returns the messages logged under a tag, in order, each cut at its first ", test" so the
     * trailing detail drops out; a message without that text comes back whole.
     */
    static List<String> logs(String tag) {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) l.add(i.msg.split(", test")[0]);
        return l;
    }

    /** Both screens load the banner, pass their lifecycle to it and report their start and stop. */
    @Test
    public void bannerAndTrackerFollowTheScreens() {
        for (Class<? extends Activity> c : List.of(TaskDetailActivity.class, LocationActivity.class)) {
            ActivityController<? extends Activity> a = Robolectric.buildActivity(c).setup();
            assertEquals(View.VISIBLE, a.get().findViewById(R.id.hereWillBeBanner).getVisibility());
            // Pausing, stopping and destroying in this order produces the expected pause and
            // destroy entries after the load and resume that setup logged.
            a.pause().stop().destroy();
            assertEquals(List.of("loadAd", "resume", "pause", "destroy"), logs("AdView"));
            assertEquals(List.of("activityStart " + c.getName(), "activityStop " + c.getName()), logs("GAV3"));
            // Clears the log so the second screen's lists start empty; without this the assertions
            // would see the entries of both screens.
            ShadowLog.clear();
        }
    }

    /** A banner that fails to load is logged and reported to analytics, not thrown. */
    @Test
    public void failedBannerIsLoggedAndReported() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AdView ad = new AdView(a);
        ad.setId(R.id.adView);
        a.setContentView(ad);
        // A bare Activity holding only an ad view makes loadAds return null, and the failure shows
        // up as an exception hit sent to analytics.
        assertNull(AdManager.loadAds(a));
        assertEquals(List.of("Unable to load ads"), logs("AdManager"));
        assertTrue(logs("GAV3").get(0).startsWith("send {&t=exception, &exd=Explicit: "));
    }
}
