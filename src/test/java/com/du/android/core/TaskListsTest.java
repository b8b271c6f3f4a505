/*
 * Covers creating, editing and deleting task lists through TaskListDialog, opened from the drawer
 * of the list screen or from the list spinner of the detail screen. Static helpers find the dialog
 * by its fragment tag, fill in its name, colour and ordering fields, and press its buttons.
 * drawer() reads the drawer rows and can long-touch one, and StartTest also reads the drawer
 * through it.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;
import com.du.android.core.model.*;
import com.du.android.core.storage.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TaskListsTest {
    Context app = RuntimeEnvironment.getApplication();
    TaskStorage s = StorageFactory.createStorage(app);

    /**
     * Idles first because the dialog fragment is added asynchronously. The lookup by tag returns
     * the current instance, so it also finds the dialog recreated after a rotation.
     */
    static AlertDialog dialog(Activity a) {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((TaskListDialog) a.getFragmentManager().findFragmentByTag("editListDialog")).getDialog();
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void save(AlertDialog d, String name, int color, int ordering) {
        ((EditText) d.findViewById(R.id.taskListNameEdit)).setText(name);
        ((Spinner) d.findViewById(R.id.taskListColorSpinner)).setSelection(color);
        ((Spinner) d.findViewById(R.id.taskListOrderingSpinner)).setSelection(ordering);
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Renders each row as "item count", taking the count from the adapter's view. A row starting
     * with longTouch and a space is long-touched, which opens its edit dialog; tests pass "" when
     * they only want to read the rows.
     */
    static List<String> drawer(Activity a, String longTouch) {
        ListView drawer = a.findViewById(R.id.drawerList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            rows.add(drawer.getItemAtPosition(i) + " " + ((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawerListCount)).getText());
            if (rows.get(i).startsWith(longTouch + " ")) drawer.getOnItemLongClickListener().onItemLongClick(drawer, null, i, 0);
        }
        return rows;
    }

    @Test // drawer long touch: rename across a rotation, colour, ordering; delete with tasks and reminders; default stays
    public void editAndDeleteFromDrawer() {
        TaskList work = TaskList.create("Work");
        s.putTaskList(work);
        Task t = new Task("w", null, false, work);
        t.setReminder(new Date(System.currentTimeMillis() + 3600000));
        new TaskManager(app).saveTasks(t);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        ActivityController<TaskListActivity> c = Robolectric.buildActivity(TaskListActivity.class).setup();
        drawer(c.get(), "Work");
        dialog(c.get());
        // The dialog opened before recreate must survive the rotation, so the save goes to the new
        // activity's dialog.
        TaskListActivity a = c.recreate().get();
        // " Job " must be stored trimmed, colour index 2 as COLORS[2] and ordering index 2 as
        // ALPHABETIC, and the title follows the renamed selected list.
        save(dialog(a), " Job ", 2, 2);
        TaskList job = s.getTaskList(work.getId());
        assertEquals("Job " + TaskListDialog.COLORS[2] + " ALPHABETIC Job", job + " " + job.getColor() + " " + job.getOrdering() + " " + a.getTitle());
        assertTrue(drawer(a, "Job").contains("Job 1"));
        // The neutral button deletes the list with its task, cancels that task's alarm and returns
        // the screen to the overview.
        click(dialog(a), DialogInterface.BUTTON_NEUTRAL);
        assertNull(s.getTaskList(work.getId()));
        assertFalse(s.getAllTasks().contains(t));
        assertEquals(scheduled - 1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(TaskList.OVERVIEW, a.selectedList);
        assertFalse(drawer(a, app.getString(R.string.default_list_name)).toString().contains("Job"));
        // The default list's dialog hides the delete button, and its id cannot be changed.
        assertEquals(View.GONE, dialog(a).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertThrows(RuntimeException.class, () -> s.getTaskList("@default").setId("x"));
        int lists = s.getTaskLists().size();
        shadowOf(a).clickMenuItem(R.id.addTaskListBtn);
        // A blank name is rejected, so the list count stays the same.
        save(dialog(a), " ", 0, 0);
        assertEquals(lists, s.getTaskLists().size());
    }

    @Test // the detail screen's "add task list" entry makes a list, moves the task into it; the drawer shows it
    public void createFromDetailSpinner() {
        ActivityController<TaskListActivity> list = Robolectric.buildActivity(TaskListActivity.class).setup();
        // The list screen stays stopped while the detail screen is used, then restarts and must
        // show the new list.
        list.pause().stop();
        Intent open = new Intent(app, TaskDetailActivity.class).putExtra("com.du.task.parcel", s.getTask("3"));
        ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup();
        Spinner spinner = detail.get().findDetailFragment().listSelectSpinner;
        // The last spinner entry opens the add-list dialog, and after saving the spinner selects
        // the new list.
        spinner.setSelection(spinner.getCount() - 1);
        save(dialog(detail.get()), "Errands", 1, 0);
        assertEquals("Errands", spinner.getSelectedItem().toString());
        // Once the detail screen has been paused, stopped and destroyed, task 3 must be stored in
        // Errands.
        detail.pause().stop().destroy();
        assertEquals("Errands", s.getTask("3").getTaskList().getName());
        list.restart().resume();
        assertTrue(drawer(list.get(), "").contains("Errands 1"));
    }
}
