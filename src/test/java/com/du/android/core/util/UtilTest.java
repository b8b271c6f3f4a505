/*
 * Checks the snooze settings: the two snooze preferences are read as totals in minutes, and minute
 * counts are formatted back into hour and minute text.
 */
package com.du.android.core.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void snoozeTimesParsedAndFormatted() {
        Context c = RuntimeEnvironment.getApplication();
        // With neither preference set, the totals are 15 and 60.
        assertArrayEquals(new int[]{15, 60}, Util.getTotalSnoozeMinutes(c));
        // Values are written as hours:minutes, so 1:30 gives 90 and 24:00 gives 1440.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("snooze1", "1:30").putString("snooze2", "24:00").commit();
        assertArrayEquals(new int[]{90, 1440}, Util.getTotalSnoozeMinutes(c));
        assertEquals("0 min|45 min|2 h|1 h 30 min", Util.formatSnoozeInt(c, 0) + "|" + Util.formatSnoozeInt(c, 45) + "|"
                + Util.formatSnoozeInt(c, 120) + "|" + Util.formatSnoozeInt(c, 90));
    }
}
