package com.du.android.core;

import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.*;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    @Test
    public void explore() {
        Context app = RuntimeEnvironment.getApplication();
        TaskStorage storage = StorageFactory.createStorage(app);
        TaskList work = TaskList.create("Work");
        storage.putTaskList(work);
        TaskList def = storage.getTaskList("@default");
        Task t = new Task("Buy milk", null, false, def);
        storage.putTasks(t);
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(app, TaskDetailActivity.class).putExtra("com.du.task.parcel", t)).setup();
        TaskDetailActivity a = c.get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = a.findViewById(R.id.pager);
        System.out.println("title " + a.getTitle() + " count " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem());
        TaskDetailFragment f = a.findDetailFragment();
        System.out.println("frag text " + f.textView.getText() + " tasks " + ((TaskDetailActivity.MyAdapter) pager.getAdapter()).tasks);
        f.textView.setText("Buy oat milk");
        f.noteView.setText("2 litres");
        f.getView().findViewById(R.id.taskDueBtn).performClick();
        ShadowLooper.idleMainLooper();
        b dp = (b) a.getFragmentManager().findFragmentByTag("DatePickerDialog");
        System.out.println("datepicker " + dp);
        dp.onDateSet(null, 2030, 0, 15);
        f.getView().findViewById(R.id.taskReminderBtn).performClick();
        ShadowLooper.idleMainLooper();
        l tp = (l) a.getFragmentManager().findFragmentByTag("TimePickerDialog");
        tp.onTimeSet(null, 9, 30);
        System.out.println("due " + ((Button) f.getView().findViewById(R.id.taskDueBtn)).getText() + " rem " + ((Button) f.getView().findViewById(R.id.taskReminderBtn)).getText()
                + " dueRemove " + f.getView().findViewById(R.id.taskDueBtnRemove).isEnabled()
                + " repRemove " + f.getView().findViewById(R.id.taskRepetitionBtnRemove).isEnabled()
                + " locRemove " + f.getView().findViewById(R.id.locationReminderBtnRemove).isEnabled());
        Spinner sp = f.listSelectSpinner;
        System.out.println("spinner sel " + sp.getSelectedItem() + " count " + sp.getCount());
        for (int i = 0; i < sp.getCount(); i++) if (work.equals(sp.getItemAtPosition(i))) sp.setSelection(i);
        ShadowLooper.idleMainLooper();
        System.out.println("task list now " + f.getTask().getTaskList());
        c.pause();
        Task s = storage.getTask(t.getId());
        System.out.println("stored " + s.getText() + " / " + s.getNote() + " / " + s.getDue() + " / " + s.getReminder() + " / " + s.getTaskList() + " " + s.getTaskList().getId());
        System.out.println("alarm " + shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        c.resume();
        // new task menu
        int before = pager.getAdapter().getCount();
        shadowOf(a).clickMenuItem(R.id.createTaskBtn);
        ShadowLooper.idleMainLooper();
        f = a.findDetailFragment();
        System.out.println("after new: count " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem() + " frag text '" + f.textView.getText() + "' list " + f.getTask().getTaskList() + " tasks " + ((TaskDetailActivity.MyAdapter) pager.getAdapter()).tasks);
        f.textView.setText("Brand new");
        c.pause();
        System.out.println("stored new? " + storage.findTasks("Brand new"));
        c.resume();
        shadowOf(a).clickMenuItem(R.id.createTaskBtn);
        ShadowLooper.idleMainLooper();
        int n = storage.getAllTasks().size();
        c.pause();
        System.out.println("empty saved? " + (storage.getAllTasks().size() - n));
        c.resume();
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        f = a.findDetailFragment();
        System.out.println("at 0: " + f.getTask());
        Task cur = f.getTask();
        shadowOf(a).clickMenuItem(R.id.deleteTaskBtn);
        ShadowLooper.idleMainLooper();
        System.out.println("deleted stored " + storage.getAllTasks().contains(cur) + " finishing " + a.isFinishing() + " next " + shadowOf(a).getNextStartedActivity());
        c.pause().stop().destroy();
        // no task
        ActivityController<TaskDetailActivity> c2 = Robolectric.buildActivity(TaskDetailActivity.class).setup();
        ShadowLooper.idleMainLooper();
        f = c2.get().findDetailFragment();
        System.out.println("no task: title " + c2.get().getTitle() + " text '" + f.textView.getText() + "' list " + f.getTask().getTaskList().getId() + " cur " + ((ViewPager) c2.get().findViewById(R.id.pager)).getCurrentItem()+ " sel " + f.listSelectSpinner.getSelectedItem());
        // share
        ActivityController<TaskDetailActivity> c3 = Robolectric.buildActivity(TaskDetailActivity.class,
            new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared words")).setup();
        ShadowLooper.idleMainLooper();
        f = c3.get().findDetailFragment();
        System.out.println("share: title " + c3.get().getTitle() + " text '" + f.textView.getText() + "' list " + f.getTask().getTaskList().getId() + " cur " + ((ViewPager) c3.get().findViewById(R.id.pager)).getCurrentItem());
        c3.pause();
        System.out.println("share stored " + storage.findTasks("Shared words"));
    }
}
