package com.du.android.core;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.Contact;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.model.TaskList$Ordering;
import com.du.android.core.model.TaskSection;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    static Task task(TaskStorage s, String text, int days, TaskList list, int position) {
        Task t = new Task(text, days == 99 ? null : new Date(Util.todayMidnight().getTimeInMillis() + days * 86400000L + 3600000L), false, list);
        t.setPosition(position);
        s.putTasks(t);
        return t;
    }

    static List<String> shown(TaskListActivity a) {
        TaskListAdapter adapter = (TaskListAdapter) ((RecyclerView) a.findViewById(R.id.taskRecyclerView)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (Task t : adapter.getItems()) texts.add(t instanceof TaskSection ? "#" + t.taskGroup().name() : t.getText());
        return texts;
    }

    /** Drawer rows with counts, a list in its own ordering, Completed, and Overview with its sections. */
    @Test
    public void drawerListsAndOverviewSections() {
        TaskStorage s = StorageFactory.createStorage(RuntimeEnvironment.getApplication());
        s.deleteTasks(s.getAllTasks().toArray(new Task[0]));
        TaskList def = s.getTaskList("@default"), work = TaskList.create("Work"), home = TaskList.create("Home");
        work.setOrdering(TaskList$Ordering.ALPHABETIC);
        home.setOrdering(TaskList$Ordering.POSITION);
        s.putTaskList(work);
        s.putTaskList(home);
        task(s, "b", -1, work, 0);
        task(s, "a", 3, work, 0);
        task(s, "C", 99, work, 0);
        task(s, "x", 0, home, 2);
        task(s, "y", 99, home, 1);
        Task done = task(s, "z", 0, def, 0);
        done.setDone(true);
        s.putTasks(done);
        task(s, "d", 99, def, 0);
        Calendar born = Util.todayMidnight();
        born.add(Calendar.YEAR, -30);
        s.saveBirthdays(Collections.singletonList(new BirthdayTask(new Contact("9", "9", "Ann", born.getTime()))));

        TaskListActivity a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ListView drawer = a.findViewById(R.id.drawerList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            TextView name = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawerListText);
            TextView count = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawerListCount);
            rows.add(name.getText() + " " + count.getText());
        }
        assertEquals(List.of("Birthdays 0", "Calendars 0", "Completed 0", "Home 2",
                def.getName() + " 1", "Work 3", "Overview 0"), rows);
        assertEquals(List.of("#OVERDUE", "b", "#TODAY", "Ann turns 30", "x",
                "#UPCOMING", "a", "#NO_DATE", "C", "d", "y"), shown(a));

        drawer.performItemClick(null, 5, 0);
        assertEquals("Work", a.getTitle());
        assertEquals(List.of("a", "b", "C"), shown(a));
        drawer.performItemClick(null, 3, 0);
        assertEquals(List.of("y", "x"), shown(a));
        drawer.performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("z"), shown(a));
    }
}
