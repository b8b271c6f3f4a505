package com.du.android.core.dashclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.preference.*;
import android.widget.ListView;
import com.du.android.core.*;
import com.du.android.core.model.*;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.util.Util;
import com.google.android.apps.dashclock.api.ExtensionData;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DashClockTest {
    Application app = RuntimeEnvironment.getApplication();

    void pick(PreferenceActivity a, Preference p, int item) {
        ListView prefs = a.getListView();
        for (int i = 0; i < prefs.getCount(); i++) if (prefs.getItemAtPosition(i) == p) prefs.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hostShowsTasksOfChosenListAndDays() {
        TaskList work = TaskList.create("Work");
        StorageFactory.createStorage(app).putTaskList(work);
        long today = Util.todayMidnight().getTimeInMillis(), day = 86400000L;
        TaskManager tm = new TaskManager(app);
        for (int i = 0; i < 6; i++) tm.saveTasks(new Task("Task " + i + (i == 0 ? "\nsecond line" : i == 1 ? " with a text much longer than the widget" : ""), new Date(today + i * day / 2), false, work));
        tm.saveTasks(new Task("Far", new Date(today + 9 * day), false, work));

        PreferenceActivity a = Robolectric.buildActivity(ExtensionSettingsActivity.class).setup().get();
        ListPreference limit = (ListPreference) a.findPreference("extension_limit"), list = (ListPreference) a.findPreference("extension_tasklist");
        System.out.println(Arrays.toString(limit.getEntries()) + Arrays.toString(limit.getEntryValues()) + Arrays.toString(list.getEntries()) + limit.getSummary() + list.getSummary());
        pick(a, limit, 5);
        pick(a, list, 2);
        System.out.println(limit.getSummary() + " " + list.getSummary() + " " + PreferenceManager.getDefaultSharedPreferences(app).getAll());

        DuExtension ext = Robolectric.buildService(DuExtension.class).create().get();
        ext.initialize(false);
        ext.update(1);
        ExtensionData d = ext.getPublishedData();
        System.out.println(d.visible() + " " + d.status() + " " + d.expandedTitle() + "\n" + d.expandedBody() + "\n" + d.clickIntent());
        tm.saveTasks(new Task("New", new Date(today), false, work));
        ShadowLooper.idleMainLooper();
        d = ext.getPublishedData();
        System.out.println(d.visible() + " " + d.status() + " " + d.expandedTitle() + "\n" + d.expandedBody() + "\n" + d.clickIntent());
    }
}
