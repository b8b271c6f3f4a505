package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.doomonafireball.betterpickers.calendardatepicker.b;
import com.doomonafireball.betterpickers.radialtimepicker.l;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/** J4 edit a task in TaskDetailActivity, J5 share text into a new task. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
    final Context app = RuntimeEnvironment.getApplication();
    final TaskStorage storage = StorageFactory.createStorage(app);
    ActivityController<TaskDetailActivity> c;

    TaskDetailFragment open(Intent intent) {
        c = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get().findDetailFragment();
    }

    Task stored(String text) {
        Task t = new Task(text, null, false, storage.getTaskList(TaskList.DEFAULT_LIST_ID));
        storage.putTasks(t);
        return t;
    }

    Intent edit(Task t) {
        return new Intent(app, TaskDetailActivity.class).putExtra("com.du.task.parcel", t);
    }

    ViewPager pager() {
        return (ViewPager) c.get().findViewById(R.id.pager);
    }

    @Test
    public void editTaskAndLeave() {
        TaskList work = TaskList.create("Work");
        storage.putTaskList(work);
        Task t = stored("Buy milk");
        TaskDetailFragment f = open(edit(t));
        assertEquals(storage.getActiveTasksAsMap().b(t.getTaskList()).size(), pager().getAdapter().getCount());
        assertEquals("Buy milk", f.textView.getText().toString());
        f.textView.setText("Buy oat milk");
        f.noteView.setText("2 litres");
        f.getView().findViewById(R.id.taskDueBtn).performClick();
        ((b) c.get().getFragmentManager().findFragmentByTag("DatePickerDialog")).onDateSet(null, 2030, 0, 15);
        f.getView().findViewById(R.id.taskReminderBtn).performClick();
        ((l) c.get().getFragmentManager().findFragmentByTag("TimePickerDialog")).onTimeSet(null, 23, 30);
        f.listSelectSpinner.setSelection(storage.getTaskLists().indexOf(work));
        ShadowLooper.idleMainLooper();
        c.pause();
        final Task s = storage.getTask(t.getId());
        assertEquals("Buy oat milk 2 litres Work " + new GregorianCalendar(2030, 0, 15).getTime() + " 23:30",
                s.getText() + " " + s.getNote() + " " + s.getTaskList().getName() + " " + s.getDue() + " "
                        + s.getReminderCal().get(Calendar.HOUR_OF_DAY) + ":" + s.getReminderCal().get(Calendar.MINUTE));
        assertEquals(s.getReminder().after(new Date()), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == s.getReminder().getTime()));
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        list.onTaskListClick(work);
        assertTrue(TaskListGesturesTest.rows(list).contains("Buy oat milk"));
    }

    @Test
    public void sharedTextBecomesNewTask() {
        stored("Older task");
        TaskDetailFragment f = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Read this article"));
        assertEquals("New task", c.get().getTitle());
        assertEquals(0, pager().getCurrentItem());
        assertEquals("Read this article", f.textView.getText().toString());
        c.pause();
        assertEquals(TaskList.DEFAULT_LIST_ID, storage.findTasks("Read this article").get(0).getTaskList().getId());
        f = open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "Not text"));
        assertTrue(f.getTask().isEmpty());
    }

    @Test
    public void newEmptyAndDeletedTasksAreNotSaved() {
        int count = storage.getAllTasks().size();
        TaskDetailFragment f = open(new Intent(app, TaskDetailActivity.class));
        assertEquals("New task", c.get().getTitle());
        assertTrue(f.getTask().isEmpty());
        assertEquals(TaskList.DEFAULT_LIST_ID, f.getTask().getTaskList().getId());
        c.pause();
        assertEquals(count, storage.getAllTasks().size());

        Task t = stored("Call Bob");
        open(edit(t));
        int at = pager().getCurrentItem(), pages = pager().getAdapter().getCount();
        shadowOf(c.get()).clickMenuItem(R.id.createTaskBtn);
        assertEquals(pages + 1, pager().getAdapter().getCount());
        assertEquals(at + 1, pager().getCurrentItem());
        assertTrue(c.get().findDetailFragment().getTask().isEmpty());
        pager().setCurrentItem(at);
        shadowOf(c.get()).clickMenuItem(R.id.deleteTaskBtn);
        c.pause();
        assertEquals(count, storage.getAllTasks().size());
    }

    @Test
    public void removeButtonsAndDone() {
        Task t = stored("Water plants");
        t.setDue(new Date(System.currentTimeMillis() + 86400000L));
        t.setReminder(new Date(System.currentTimeMillis() + 3600000L));
        t.setRepRule("FREQ=WEEKLY");
        t.setRepStart(t.getDue());
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Main St 1");
        t.setAddress(address);
        t.setLocationRadius(100);
        storage.putTasks(t);
        TaskDetailFragment f = open(edit(t));
        for (int id : new int[]{R.id.taskDueBtnRemove, R.id.taskReminderBtnRemove, R.id.taskRepetitionBtnRemove,
                R.id.locationReminderBtnRemove}) {
            View remove = f.getView().findViewById(id);
            assertTrue(remove.isEnabled());
            remove.performClick();
            assertFalse(remove.isEnabled());
        }
        f.getView().findViewById(R.id.createTaskCheckBoxDone).performClick();
        c.pause();
        Task s = storage.getTask(t.getId());
        assertEquals("null null null null 0 true", s.getDue() + " " + s.getReminder() + " " + s.getRepRule() + " "
                + s.getAddress() + " " + s.getLocationRadius() + " " + s.isDone());
        open(edit(s));
        assertEquals(storage.getCompletedTasks().size(), pager().getAdapter().getCount());
    }
}
