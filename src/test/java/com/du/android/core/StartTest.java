package com.du.android.core;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static List<String> ids(List<? extends Task> tasks) {
        List<String> ids = new ArrayList<>();
        for (Task t : tasks) ids.add(t.getId());
        Collections.sort(ids);
        return ids;
    }

    /** The first start makes the default list and the samples; a restart keeps the user's edits. */
    @Test
    public void firstStartCreatesSamplesOnce() {
        DuApplication app = (DuApplication) RuntimeEnvironment.getApplication();
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        TaskStorage s = StorageFactory.createStorage(app);
        TaskList def = s.getTaskList("@default");
        assertEquals(app.getString(R.string.default_list_name), def.getName());
        assertEquals(Color.parseColor("#0ed252"), def.getColor());
        assertEquals(List.of("1", "2", "3", "5", "6", "7"), ids(s.getAllTasks()));
        assertTrue(s.getTask("2").isDone());
        assertEquals(Util.todayMidnight().getTime(), s.getTask("1").getDue());
        assertEquals(List.of("1", "3", "5", "6", "7"), ids(s.getActiveTasks(null, null)));
        ListView drawer = activity.findViewById(R.id.drawerList);
        int row = ((DrawerListsAdapter) drawer.getAdapter()).getPosition(def);
        TextView count = drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.drawerListCount);
        assertEquals("5", count.getText().toString());

        Task edited = s.getTask("3");
        edited.setText("edited");
        s.putTasks(edited);
        s.deleteTasks(s.getTask("5"));
        app.onCreate();
        Robolectric.buildActivity(TaskListActivity.class).setup();
        assertEquals(List.of("1", "2", "3", "6", "7"), ids(s.getAllTasks()));
        assertEquals("edited", s.getTask("3").getText());
    }

    /** A later start recreates a missing default list, and applies the language and the theme. */
    @Test
    public void laterStartChecksDefaultListLanguageAndTheme() {
        DuApplication app = (DuApplication) RuntimeEnvironment.getApplication();
        TaskStorage s = StorageFactory.createStorage(app);
        TaskList work = TaskList.create("Work");
        s.putTaskList(work);
        s.putTasks(new Task("w", null, false, work));
        s.deleteTaskList(s.getTaskList("@default"));
        DuApplication.getDuPreferences(app).edit().putLong("lastSyncTime", 5).apply();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang", "de").putString("theme", "Dark").apply();
        app.onCreate();
        try {
            assertEquals(Color.parseColor("#0ed252"), s.getTaskList("@default").getColor());
            assertEquals(7, s.getAllTasksAsMap().b(new TaskList("@default")).size());
            assertFalse(DuApplication.getDuPreferences(app).contains("lastSyncTime"));
            assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
            TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
            TypedValue icon = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.doneLightIcon, icon, true);
            assertEquals(R.drawable.ic_action_navigation_accept, icon.resourceId);
        } finally {
            Locale.setDefault(DuApplication.systemLocale);
        }
    }
}
