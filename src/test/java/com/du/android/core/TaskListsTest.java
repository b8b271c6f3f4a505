package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.model.TaskList$Ordering;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskListsTest {

    static AlertDialog dialog(Activity a) {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((TaskListDialog) a.getFragmentManager().findFragmentByTag("editListDialog")).getDialog();
    }

    static void save(AlertDialog d, String name, int color, int ordering) {
        ((EditText) d.findViewById(R.id.taskListNameEdit)).setText(name);
        ((Spinner) d.findViewById(R.id.taskListColorSpinner)).setSelection(color);
        ((Spinner) d.findViewById(R.id.taskListOrderingSpinner)).setSelection(ordering);
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void longTouch(ListView drawer, String name) {
        for (int i = 0; i < drawer.getCount(); i++)
            if (name.equals(((TaskList) drawer.getItemAtPosition(i)).getName()))
                drawer.getOnItemLongClickListener().onItemLongClick(drawer, null, i, 0);
    }

    static List<String> drawer(ListView drawer) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++)
            rows.add(drawer.getItemAtPosition(i) + " " + ((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawerListCount)).getText());
        return rows;
    }

    /** Drawer long touch: rename (across a rotation), colour, ordering, delete with tasks and reminders; the default list stays. */
    @Test
    public void editAndDeleteFromDrawer() {
        Context app = RuntimeEnvironment.getApplication();
        TaskStorage s = StorageFactory.createStorage(app);
        TaskList work = TaskList.create("Work");
        s.putTaskList(work);
        Task t = new Task("w", null, false, work);
        t.setReminder(new Date(System.currentTimeMillis() + 3600000));
        new TaskManager(app).saveTasks(t);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        ActivityController<TaskListActivity> c = Robolectric.buildActivity(TaskListActivity.class).setup();
        longTouch((ListView) c.get().findViewById(R.id.drawerList), "Work");
        dialog(c.get());
        TaskListActivity a = c.recreate().get();
        ListView drawer = a.findViewById(R.id.drawerList);
        save(dialog(a), " Job ", 2, 2);
        TaskList job = s.getTaskList(work.getId());
        assertEquals("Job", job.getName());
        assertEquals((int) TaskListDialog.COLORS[2], job.getColor());
        assertEquals(TaskList$Ordering.ALPHABETIC, job.getOrdering());
        assertEquals("Job", a.getTitle());
        assertTrue(drawer(drawer).contains("Job 1"));

        longTouch(drawer, "Job");
        click(dialog(a), DialogInterface.BUTTON_NEUTRAL);
        assertNull(s.getTaskList(work.getId()));
        assertFalse(s.getAllTasks().contains(t));
        assertEquals(scheduled - 1, shadowOf(alarms).getScheduledAlarms().size());
        assertFalse(drawer(drawer).contains("Job 0"));
        assertEquals(TaskList.OVERVIEW, a.selectedList);

        longTouch(drawer, app.getString(R.string.default_list_name));
        assertEquals(View.GONE, dialog(a).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        try {
            s.getTaskList("@default").setId("x");
            fail();
        } catch (RuntimeException expected) {
        }

        int lists = s.getTaskLists().size();
        shadowOf(a).clickMenuItem(R.id.addTaskListBtn);
        save(dialog(a), " ", 0, 0);
        assertEquals(lists, s.getTaskLists().size());
    }

    /** The detail screen's "add task list" entry creates a list, puts the task in it, and the drawer shows it. */
    @Test
    public void createFromDetailSpinner() {
        TaskStorage s = StorageFactory.createStorage(RuntimeEnvironment.getApplication());
        ActivityController<TaskListActivity> list = Robolectric.buildActivity(TaskListActivity.class).setup();
        list.pause().stop();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("com.du.task.parcel", s.getTask("3"));
        ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup();
        TaskDetailFragment f = detail.get().findDetailFragment();
        f.listSelectSpinner.setSelection(f.listSelectSpinner.getCount() - 1);
        ShadowLooper.idleMainLooper();
        save(dialog(detail.get()), "Errands", 1, 0);
        assertEquals("Errands", ((TaskList) f.listSelectSpinner.getSelectedItem()).getName());
        assertEquals(TaskList.CREATE_NEW, f.listSelectSpinner.getItemAtPosition(f.listSelectSpinner.getCount() - 1));
        detail.pause().stop().destroy();
        assertEquals("Errands", s.getTask("3").getTaskList().getName());
        list.restart().resume();
        ListView drawer = list.get().findViewById(R.id.drawerList);
        assertTrue(drawer(drawer).contains("Errands 1"));
    }
}
