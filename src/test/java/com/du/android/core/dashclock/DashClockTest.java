/*
 * Checks the DashClock extension against its settings screen. Tasks are stored in a Work list with
 * due dates on consecutive days, the extension is bound through IExtension with a host stub that
 * records each published ExtensionData, and the last update is compared as text. Changing the day
 * limit and the list in ExtensionSettingsActivity, then saving a task, must publish a new update
 * without another explicit onUpdate call.
 */
package com.du.android.core.dashclock;

import static org.junit.Assert.*;

import android.app.*;
import android.preference.*;
import android.widget.ListView;
import com.du.android.core.*;
import com.du.android.core.model.*;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.util.Util;
import android.content.Intent;
import android.os.Looper;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DashClockTest {

    /**
     * Clicks the preference's row to open its list dialog, then clicks item in that dialog, idling
     * after each step so the dialog exists and the choice is applied.
     */
    void pick(PreferenceActivity a, Preference p, int item) {
        ListView prefs = a.getListView();
        for (int i = 0; i < prefs.getCount(); i++) if (prefs.getItemAtPosition(i) == p) prefs.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Joins the visible flag, status, title, body and click target into one string, so a whole
     * update is compared at once.
     */
    String shown(ExtensionData d) {
        return d.visible() + " " + d.status() + " " + d.expandedTitle() + "\n" + d.expandedBody() + "\n" + d.clickIntent().getComponent().getClassName();
    }

    @Test
    public void hostShowsTasksOfChosenListAndDays() throws Exception {
        TaskList work = TaskList.create("Work");
        StorageFactory.createStorage(RuntimeEnvironment.getApplication()).putTaskList(work);
        long today = Util.todayMidnight().getTimeInMillis();
        TaskManager tm = new TaskManager(RuntimeEnvironment.getApplication());
        // Task i is due i days after today's midnight, so tasks 0 to 5 span six days. Task 0 has a
        // second line and task 1 a long text.
        for (int i = 0; i < 6; i++)
            tm.saveTasks(new Task("Task " + i + (i == 0 ? "\nline 2" : i == 1 ? " with a text much longer than the rest" : ""), new Date(today + i * 86400000L), false, work));

        PreferenceActivity a = Robolectric.buildActivity(ExtensionSettingsActivity.class).setup().get();
        ListPreference limit = (ListPreference) a.findPreference("extension_limit"), list = (ListPreference) a.findPreference("extension_tasklist");
        assertEquals("[All, Next 1 day, Next 2 days, Next 3 days, Next 5 days, Next 7 days, Next 14 days][0, 1, 2, 3, 5, 7, 14]"
                + "[Overview, My tasks, Work] All Overview", Arrays.toString(limit.getEntries()) + Arrays.toString(limit.getEntryValues())
                + Arrays.toString(list.getEntries()) + " " + limit.getSummary() + " " + list.getSummary());
        DuExtension ext = Robolectric.buildService(DuExtension.class).create().get();
        List<ExtensionData> published = new ArrayList<>();
        IExtension binder = IExtension.Stub.asInterface(ext.onBind(new Intent(DuExtension.ACTION_EXTENSION)));
        binder.onInitialize(new IExtensionHost.Stub() {
            public void publishUpdate(ExtensionData data) { published.add(data); }
            public void addWatchContentUris(String[] uris) {}
            public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {}
            public void removeAllWatchContentUris() {}
        }, false);
        binder.onUpdate(DuExtension.UPDATE_REASON_INITIAL);
        // The extension publishes from a looper on a thread whose name starts with
        // DashClockExtension, so that looper is idled before reading the result.
        for (Looper l : ShadowLooper.getAllLoopers()) if (l.getThread().getName().startsWith("DashClockExtension")) Shadows.shadowOf(l).idle();
        // Both expected bodies list five entries: one leading task, then Work tasks 0 to 3, with
        // task 0 cut at its newline and task 1 shortened with "...".
        String rest = "\n• Task 0\n• Task 1 with a text much longer t...\n• Task 2\n• Task 3\n" + TaskListActivity.class.getName();
        // With the default All and Overview settings, the status counts 11 tasks.
        assertEquals("true 11 11 tasks\n• Swipe me to mark me as done" + rest, shown(published.get(published.size() - 1)));

        // Entry 4 is "Next 5 days" and entry 2 is Work, so six tasks count: tasks 0 to 4, due
        // within five days, plus New.
        pick(a, limit, 4);
        pick(a, list, 2);
        assertEquals("Next 5 days Work", limit.getSummary() + " " + list.getSummary());
        tm.saveTasks(new Task("New", new Date(today), false, work));
        ShadowLooper.idleMainLooper();
        assertEquals("true 6 6 tasks\n• New" + rest, shown(published.get(published.size() - 1)));
    }
}
