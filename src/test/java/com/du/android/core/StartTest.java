/*
 * Checks with Robolectric what the application does when it starts. The first start creates the
 * default list and sample tasks, and a later start restores a missing default list and applies the
 * stored language and theme preferences. Both tests read and change data through storage created
 * from the running application, then run app.onCreate() again to repeat the start sequence.
 */
package com.du.android.core;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import com.du.android.core.model.*;
import com.du.android.core.storage.*;
import com.du.android.core.util.Util;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    DuApplication app = (DuApplication) RuntimeEnvironment.getApplication();
    TaskStorage s = StorageFactory.createStorage(app);

    /**
     * Sorts the ids so assertions compare which tasks exist, whatever order the storage returns
     * them in.
     */
    static List<String> ids(List<Task> tasks) {
        return tasks.stream().map(Task::getId).sorted().toList();
    }

    @Test // first start: default list and samples; a restart creates nothing and keeps edits
    public void firstStartCreatesSamplesOnce() {
        TaskListActivity a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        TaskList def = s.getTaskList("@default");
        assertEquals(app.getString(R.string.default_list_name), def.getName());
        assertEquals(Color.parseColor("#0ed252"), def.getColor());
        assertEquals(List.of("1", "2", "3", "5", "6", "7"), ids(s.getAllTasks()));
        // Task "2" is the only sample missing from the active tasks, which matches the isDone
        // check below.
        assertEquals(List.of("1", "3", "5", "6", "7"), ids(s.getActiveTasks(null, null)));
        assertTrue(s.getTask("2").isDone());
        assertEquals(Util.todayMidnight().getTime(), s.getTask("1").getDue());
        // A drawer row reads as the list name followed by its count, and 5 matches the five active
        // samples.
        assertTrue(TaskListsTest.drawer(a, "").contains(def.getName() + " 5"));
        Task edited = s.getTask("3");
        edited.setText("edited");
        s.putTasks(edited);
        s.deleteTasks(s.getTask("5"));
        // Running app.onCreate() again and building a fresh activity repeats the start. The
        // deleted sample 5 must stay gone and the edit to 3 must survive, so samples are created
        // only on the first start.
        app.onCreate();
        Robolectric.buildActivity(TaskListActivity.class).setup();
        assertEquals(List.of("1", "2", "3", "6", "7"), ids(s.getAllTasks()));
        assertEquals("edited", s.getTask("3").getText());
    }

    @Test // a later start recreates a missing default list, applies language and theme
    public void laterStartChecksDefaultListLanguageAndTheme() {
        TaskList work = TaskList.create("Work");
        s.putTaskList(work);
        s.putTasks(new Task("w", null, false, work));
        // Deleting the default list before onCreate() makes the start path recreate it, while the
        // Work list and its task stay as they are.
        s.deleteTaskList(s.getTaskList("@default"));
        // A stored lastSyncTime is expected to be removed by this start, as the assertion below
        // checks.
        DuApplication.getDuPreferences(app).edit().putLong("lastSyncTime", 5).apply();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang", "de").putString("theme", "Dark").apply();
        app.onCreate();
        try {
            assertEquals(Color.parseColor("#0ed252"), s.getTaskList("@default").getColor());
            // The recreated default list is looked up with a new TaskList that carries only the
            // id, and it must hold seven tasks.
            assertEquals(7, s.getAllTasksAsMap().get(new TaskList("@default")).size());
            assertFalse(DuApplication.getDuPreferences(app).contains("lastSyncTime"));
            assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
            TypedValue icon = new TypedValue();
            // Resolving doneLightIcon against a new activity's theme shows which theme was
            // applied; the Dark preference must resolve to the accept icon.
            Robolectric.buildActivity(TaskListActivity.class).setup().get().getTheme().resolveAttribute(R.attr.doneLightIcon, icon, true);
            assertEquals(R.drawable.ic_action_navigation_accept, icon.resourceId);
        } finally {
            Locale.setDefault(DuApplication.systemLocale);
        }
    }
}
