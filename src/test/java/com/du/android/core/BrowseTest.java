/*
 * Checks the navigation drawer of the task list screen: the label and count on each row, the
 * Overview's grouping into date sections, and how switching to a list applies that list's own
 * ordering. Tasks are saved straight to storage, then the activity is built and its adapter's
 * items are read back.
 */
package com.du.android.core;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.*;
import com.du.android.core.model.*;
import com.du.android.core.storage.*;
import com.du.android.core.util.Util;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    TaskStorage s = StorageFactory.createStorage(RuntimeEnvironment.getApplication());

    Task task(String text, int days, TaskList list, int position) {
        // A days value of 99 means the task has no due date; any other value is a day offset
        // handed to OrderingTest.at.
        Task t = new Task(text, days == 99 ? null : OrderingTest.at(days, 3600000), false, list);
        t.setPosition(position);
        s.putTasks(t);
        return t;
    }

    /**
     * Lists the adapter's items as shown: section headers as "#" plus their group name, tasks as
     * their text.
     */
    static List<String> shown(TaskListActivity a) {
        return ((TaskListAdapter) ((RecyclerView) a.findViewById(R.id.taskRecyclerView)).getAdapter()).getItems().stream()
                .map(t -> t instanceof TaskSection ? "#" + t.taskGroup().name() : t.getText()).toList();
    }

    @Test // drawer rows with counts; Overview with one section per group present; lists in their own ordering
    public void drawerListsAndOverviewSections() {
        // Empties storage first, so the counts below depend only on the tasks saved here.
        s.deleteTasks(s.getAllTasks().toArray(new Task[0]));
        TaskList def = s.getTaskList("@default"), work = TaskList.create("Work"), home = TaskList.create("Home");
        work.setOrdering(TaskList.Ordering.ALPHABETIC);
        home.setOrdering(TaskList.Ordering.POSITION);
        s.putTaskList(work);
        s.putTaskList(home);
        task("b", -1, work, 0);
        task("a", 3, work, 0);
        task("C", 99, work, 0);
        task("x", 0, home, 2);
        task("y", 99, home, 1);
        task("d", 99, def, 0);
        // z is due today but marked done, so it shows only under Completed and is left out of the
        // default list's count and of the Overview.
        Task done = task("z", 0, def, 0);
        done.setDone(true);
        s.putTasks(done);
        java.util.Calendar born = Util.todayMidnight();
        born.add(java.util.Calendar.YEAR, -28);
        // A birthday exactly 28 years ago puts Ann in the Today section, while the drawer's
        // Birthdays row still shows 0.
        s.saveBirthdays(Collections.singletonList(new BirthdayTask(new Contact("9", "9", "Ann", born.getTime()))));

        TaskListActivity a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        assertEquals(List.of("Birthdays 0", "Calendars 0", "Completed 0", "Home 2", def.getName() + " 1", "Work 3", "Overview 0"),
                TaskListsTest.drawer(a, ""));
        ListView drawer = a.findViewById(R.id.drawerList);
        // Overview groups tasks as overdue, today, upcoming, then undated, and undated tasks from
        // every list share one NO_DATE section.
        assertEquals(List.of("#OVERDUE", "b", "#TODAY", "Ann turns 28", "x", "#UPCOMING", "a", "#NO_DATE", "C", "d", "y"), shown(a));
        // Drawer positions follow the order asserted above, so 5 is Work, 3 is Home, 2 is
        // Completed and 0 is Birthdays.
        drawer.performItemClick(null, 5, 0);
        assertEquals("Work", a.getTitle());
        // Work sorts alphabetically without regard to case, so C comes after a and b.
        assertEquals(List.of("a", "b", "C"), shown(a));
        drawer.performItemClick(null, 3, 0);
        // Home follows stored positions: y at 1 comes before x at 2.
        assertEquals(List.of("y", "x"), shown(a));
        drawer.performItemClick(null, 2, 0);
        assertEquals(List.of("z"), shown(a));
        drawer.performItemClick(null, 0, 0);
        // The birthday list needs the main looper to run before its row appears.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Ann turns 28"), shown(a));
    }
}
