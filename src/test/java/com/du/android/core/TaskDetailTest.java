/*
 * Exercises the task detail screen: opening it for a stored task, for shared text or for a new
 * empty task, editing through the fragment's views and pickers, and checking what storage holds
 * afterwards. open() keeps the controller in c, so pager(), picker() and page() act on the screen
 * opened last. Stored results are read only after c.pause(), which is when these tests expect
 * edits to reach storage.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.*;
import android.location.Address;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.doomonafireball.betterpickers.calendardatepicker.b;
import com.doomonafireball.betterpickers.radialtimepicker.l;
import com.du.android.core.model.*;
import com.du.android.core.storage.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

/** Edit a task in TaskDetailActivity, share text into a new task. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
    final Context app = RuntimeEnvironment.getApplication();
    final TaskStorage storage = StorageFactory.createStorage(app);
    ActivityController<TaskDetailActivity> c;

    /**
     * Idles the main looper after setup so the pager has created its fragments before the current
     * one is fetched.
     */
    TaskDetailFragment open(Intent intent) {
        c = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get().findDetailFragment();
    }

    Task stored(String text) {
        // Stores a task that is not done in the default list, so it is among the tasks the pager
        // shows.
        Task t = new Task(text, null, false, storage.getTaskList(TaskList.DEFAULT_LIST_ID));
        storage.putTasks(t);
        return t;
    }

    Intent edit(Task t) {
        // The task travels as a parcelable extra under the key the activity reads.
        return new Intent(app, TaskDetailActivity.class).putExtra("com.du.task.parcel", t);
    }

    ViewPager pager() {
        return c.get().findViewById(R.id.pager);
    }

    /**
     * The click shows a picker fragment asynchronously, and idling first lets the lookup by tag
     * find it.
     */
    Object picker(TaskDetailFragment f, int button, String tag) {
        f.getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return c.get().getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void editTaskAndLeave() {
        TaskList work = TaskList.create("Work");
        storage.putTaskList(work);
        Task t = stored("Buy milk");
        TaskDetailFragment f = open(edit(t));
        // The pager holds one page per active task of the task's list.
        assertEquals(storage.getActiveTasksAsMap().get(t.getTaskList()).size(), pager().getAdapter().getCount());
        assertEquals("Buy milk", f.textView.getText().toString());
        f.textView.setText("Buy oat milk");
        f.noteView.setText("2 litres");
        ((b) picker(f, R.id.taskDueBtn, "DatePickerDialog")).onDateSet(null, 2030, 0, 15);
        ((l) picker(f, R.id.taskReminderBtn, "TimePickerDialog")).onTimeSet(null, 23, 30);
        // Selects Work by its index in getTaskLists(), relying on the spinner listing lists in
        // that same order.
        f.listSelectSpinner.setSelection(storage.getTaskLists().indexOf(work));
        ShadowLooper.idleMainLooper();
        c.pause();
        Task s = storage.getTask(t.getId());
        // The reminder is kept in whole seconds because the alarm below is matched to the second.
        long at = s.getReminder().getTime() / 1000;
        // Expected due date is 15 January 2030 (month 0 is January in GregorianCalendar), and the
        // reminder must format as 23:30 with %tR.
        assertEquals("Buy oat milk 2 litres Work " + new GregorianCalendar(2030, 0, 15).getTime() + " 23:30",
                s.getText() + " " + s.getNote() + " " + s.getTaskList().getName() + " " + s.getDue() + " "
                        + String.format("%tR", s.getReminder()));
        // An alarm at the reminder time must exist exactly when that time is still in the future;
        // a past reminder schedules none.
        assertEquals(at > System.currentTimeMillis() / 1000, shadowOf(app.getSystemService(AlarmManager.class))
                .getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime / 1000 == at));
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        list.onTaskListClick(work);
        assertTrue(TaskListGesturesTest.rows(list).contains("Buy oat milk"));
    }

    @Test
    public void sharedTextBecomesNewTask() {
        TaskDetailFragment f = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Read this article"));
        // Shared plain text opens as a new task on page 0, with the text filled in and the title
        // "New task".
        assertEquals("New task 0 Read this article", c.get().getTitle() + " " + pager().getCurrentItem() + " " + f.textView.getText());
        c.recreate(); // a rotation: the shared task stays the one first page
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((TaskDetailActivity.MyAdapter) pager().getAdapter()).tasks.stream().filter(t -> t.getText().equals("Read this article")).count());
        c.pause();
        List<Task> shared = storage.findTasks("Read this article");
        // After the pause, exactly one stored task has the shared text, and it is in the default
        // list.
        assertEquals("1 " + TaskList.DEFAULT_LIST_ID, shared.size() + " " + shared.get(0).getTaskList().getId());
        // A non-text MIME type is ignored: the task stays empty even though EXTRA_TEXT is set.
        f = open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "Not text"));
        assertTrue(f.getTask().isEmpty());
    }

    @Test
    public void newEmptyAndDeletedTasksAreNotSaved() {
        int count = storage.getAllTasks().size();
        // Without extras the screen creates an empty task in the default list, and pausing leaves
        // the stored count unchanged.
        TaskDetailFragment f = open(new Intent(app, TaskDetailActivity.class));
        assertTrue(f.getTask().isEmpty());
        assertEquals("New task @default", c.get().getTitle() + " " + f.getTask().getTaskList().getId());
        c.pause();
        assertEquals(count, storage.getAllTasks().size());

        Task t = stored("Call Bob");
        open(edit(t));
        int at = pager().getCurrentItem(), pages = pager().getAdapter().getCount();
        // The new empty page goes right after the current one and becomes current; starting from 3
        // pages at item 1 gives 4 pages at item 2.
        shadowOf(c.get()).clickMenuItem(R.id.createTaskBtn);
        ShadowLooper.idleMainLooper();
        assertEquals((pages + 1) + " " + (at + 1), pager().getAdapter().getCount() + " " + pager().getCurrentItem());
        assertTrue(c.get().findDetailFragment().getTask().isEmpty());
        pager().setCurrentItem(at);
        // Deleting Call Bob on its page and leaving the new task empty brings the count back to
        // the value taken before Call Bob was stored.
        shadowOf(c.get()).clickMenuItem(R.id.deleteTaskBtn);
        c.pause();
        assertEquals(count, storage.getAllTasks().size());
    }

    /**
     * Shows page i and returns its text ended by "|", so an empty page shows up as "||" in the
     * joined string.
     */
    String page(int i) {
        pager().setCurrentItem(i);
        ShadowLooper.idleMainLooper();
        return c.get().findDetailFragment().textView.getText() + "|";
    }

    @Test // the new task comes right after the current page; the other pages, built or visited, keep their tasks and edits
    public void newTaskBeforeLaterPages() {
        open(edit(stored("Call Bob")));
        // Copies the tasks before any change, because the adapter's list gains the new task.
        List<Task> tasks = new ArrayList<>(((TaskDetailActivity.MyAdapter) pager().getAdapter()).tasks);
        // Visiting page 3 and coming back builds fragments beyond the current page, and these must
        // keep their tasks when the new page is inserted.
        page(3);
        page(0);
        c.get().findDetailFragment().textView.setText("Edited");
        shadowOf(c.get()).clickMenuItem(R.id.createTaskBtn);
        String pages = "";
        for (int i = 0; i < 5; i++) pages += page(i);
        // Expected order: the edited first task, the new empty page, then the former pages 1 to 3
        // moved along by one.
        assertEquals("Edited||" + tasks.get(1).getText() + "|" + tasks.get(2).getText() + "|" + tasks.get(3).getText() + "|", pages);
    }

    @Test
    public void removeButtonsAndDone() {
        Task t = stored("Water plants");
        Date soon = new Date(System.currentTimeMillis() + 3600000L);
        t.setDue(soon);
        t.setReminder(soon);
        t.setRepRule("FREQ=WEEKLY");
        t.setAddress(new Address(Locale.US));
        t.getAddress().setAddressLine(0, "Main St 1");
        t.setLocationRadius(100);
        storage.putTasks(t);
        TaskDetailFragment f = open(edit(t));
        for (int id : new int[]{R.id.taskDueBtnRemove, R.id.taskReminderBtnRemove, R.id.taskRepetitionBtnRemove,
                R.id.locationReminderBtnRemove}) {
            View remove = f.getView().findViewById(id);
            // Each remove button starts enabled, handles the click and then disables itself.
            assertTrue(remove.isEnabled() && remove.performClick() && !remove.isEnabled());
        }
        f.getView().findViewById(R.id.createTaskCheckBoxDone).performClick();
        c.pause();
        Task s = storage.getTask(t.getId());
        assertEquals("null null null null 0 true", s.getDue() + " " + s.getReminder() + " " + s.getRepRule() + " "
                + s.getAddress() + " " + s.getLocationRadius() + " " + s.isDone());
        open(edit(s));
        // Reopening a done task pages through the completed tasks instead of the list's active
        // ones.
        assertEquals(storage.getCompletedTasks().size(), pager().getAdapter().getCount());
    }
}
