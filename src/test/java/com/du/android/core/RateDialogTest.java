/*
 * Tests the rate-the-app prompt, which is driven by stored preferences: a count of days the app
 * ran, the time of the last run, and a done flag. sixthDay seeds the preferences so that launching
 * the list screen shows the dialog. Each test then answers the dialog and checks the preferences,
 * the started activity and the log. All tests share the same preferences store that
 * DuApplication.shouldShowRateDialog reads and writes.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.text.format.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same store the app reads, so edits here steer shouldShowRateDialog directly.
     */
    final SharedPreferences prefs = DuApplication.getDuPreferences(app);

    /** Five days counted before: the sixth shows the dialog; each answer ends it as the user chose. */
    Dialog sixthDay() {
        // clear() also drops RATE_DONE left by an earlier call in the same test. A LAST_RUN of 1
        // ms is more than a day ago, so the launch counts a new day and raises 5 to 6, the count
        // at which the dialog shows.
        prefs.edit().clear().putInt(DuApplication.RUN_COUNT, 5).putLong(DuApplication.LAST_RUN, 1).commit();
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        Dialog d = ((DialogFragment) list.getFragmentManager().findFragmentByTag("rateDialog")).getDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void rateOpensStoreOnce() {
        Dialog d = sixthDay();
        d.findViewById(R.id.btn_rate).performClick();
        // Runs queued main-thread work before the started activity and the log are read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.du.android", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(d.isShowing());
        // The first log line under tag GAV3 is expected to carry the event label rate_now.
        assertTrue(ShadowLog.getLogsForTag("GAV3").get(0).msg.contains("&el=rate_now"));
        assertFalse(DuApplication.shouldShowRateDialog(app));
    }

    @Test
    public void laterCancelAndNever() {
        sixthDay().findViewById(R.id.btn_rate_later).performClick();
        // "Later" resets the day count to 0, so the prompt returns only after more days have been
        // counted.
        assertEquals(0, prefs.getInt(DuApplication.RUN_COUNT, -1));
        // Cancelling is expected to act like "Later". Its callback runs through the main looper,
        // so the looper is idled before the count is read.
        sixthDay().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(0, prefs.getInt(DuApplication.RUN_COUNT, -1));
        sixthDay().findViewById(R.id.btn_rate_never).performClick();
        // Even a count well past the threshold shows nothing once "Never" was chosen.
        prefs.edit().putInt(DuApplication.RUN_COUNT, 9).commit();
        assertFalse(DuApplication.shouldShowRateDialog(app));
    }

    @Test
    public void countsOneDayPerDay() {
        // On fresh preferences the first call counts day 1. The second call on the same day must
        // not count again, so the count stays at 1.
        assertFalse(DuApplication.shouldShowRateDialog(app));
        assertFalse(DuApplication.shouldShowRateDialog(app));
        assertEquals(1, prefs.getInt(DuApplication.RUN_COUNT, 0));
        prefs.edit().putInt(DuApplication.RUN_COUNT, 4)
                .putLong(DuApplication.LAST_RUN, System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS - 1000).commit();
        // A LAST_RUN just over a day ago counts one day, 4 to 5, which is still below the
        // threshold.
        assertFalse(DuApplication.shouldShowRateDialog(app));
        prefs.edit().putLong(DuApplication.LAST_RUN, 1).commit();
        // The next new day takes the count from 5 to 6, and this call returns true.
        assertTrue(DuApplication.shouldShowRateDialog(app));
        assertEquals(6, prefs.getInt(DuApplication.RUN_COUNT, 0));
        // With RATE_DONE set, a new day neither shows the prompt nor raises the count, which stays
        // at 6.
        prefs.edit().putBoolean(DuApplication.RATE_DONE, true).putLong(DuApplication.LAST_RUN, 1).commit();
        assertFalse(DuApplication.shouldShowRateDialog(app));
        assertEquals(6, prefs.getInt(DuApplication.RUN_COUNT, 0));
    }
}
