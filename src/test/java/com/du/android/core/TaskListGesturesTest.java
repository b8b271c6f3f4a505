package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.model.TaskList$Ordering;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J6: swipe, selection, drag and tap on the tasks of TaskListActivity. */
@RunWith(RobolectricTestRunner.class)
public class TaskListGesturesTest {
    final Context app = RuntimeEnvironment.getApplication();
    final TaskStorage storage = StorageFactory.createStorage(app);
    TaskList shop = TaskList.create("Shop");
    TaskListActivity a;

    @Before
    public void setUp() {
        shop.setOrdering(TaskList$Ordering.POSITION);
        storage.putTaskList(shop);
        String[] names = {"Apples", "Bread", "Cheese", "Dates", "Eggs"};
        for (int i = 0; i < names.length; i++) {
            Task t = new Task(names[i], null, false, shop);
            t.setPosition(i);
            t.setReminder(new Date(System.currentTimeMillis() + 3600000L));
            new TaskManager(app).saveTasks(t);
        }
        start();
    }

    void start() {
        a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        a.onTaskListClick(shop);
    }

    /** Lays the screen out as a device would and gives the texts of the listed tasks. */
    static List<String> rows(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.taskRecyclerView);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.taskTextView1);
            rows.add(text == null ? "" : text.getText().toString());
        }
        return rows;
    }

    View row(String text) {
        return ((ViewGroup) a.findViewById(R.id.taskRecyclerView)).getChildAt(rows(a).indexOf(text));
    }

    /** A finger down at (0, 0) of the row, held for longMs, moved by (dx, dy) and lifted. */
    void gesture(String text, long longMs, float dx, float dy) {
        View v = row(text);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            boolean down = action == MotionEvent.ACTION_DOWN;
            MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, down ? 0 : dx, down ? 0 : dy, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            if (down && longMs > 0) {
                ShadowLooper.idleMainLooper(longMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Test
    public void swipeMarksDoneOrDeletes() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        gesture("Apples", 0, 400, 5);
        gesture("Bread", 0, -400, 5);
        assertEquals(Arrays.asList("Cheese", "Dates", "Eggs"), rows(a));
        assertEquals(scheduled - 2, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("[Apples]", storage.getCompletedTasks().toString());
        assertFalse(storage.getAllTasks().toString().contains("Bread"));
    }

    @Test
    public void selectionActionsAndTap() {
        gesture("Apples", 1000, 0, 0);
        gesture("Bread", 0, 0, 0);
        View row = row("Apples");
        assertTrue(row.isActivated() && row("Bread").isActivated() && !row("Cheese").isActivated());
        a.getWindow().getDecorView().findViewById(R.id.selectionDoneBtn).performClick();
        gesture("Cheese", 1000, 0, 0);
        a.getWindow().getDecorView().findViewById(R.id.selectionDeleteBtn).performClick();
        assertEquals(Arrays.asList("Dates", "Eggs"), rows(a));
        a.onTaskListClick(TaskList.COMPLETED);
        assertTrue(rows(a).containsAll(Arrays.asList("Apples", "Bread")));
        assertTrue(storage.findTasks("Cheese").isEmpty());
        a.onTaskListClick(shop);
        gesture("Eggs", 0, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Eggs", ((Task) detail.getParcelableExtra("com.du.task.parcel")).getText());
    }

    @Test
    public void dragReordersAndOrderSurvivesRestart() {
        int step = row("Bread").getTop() - row("Apples").getTop();
        gesture("Bread", 1000, 0, 2.2f * step);
        assertEquals(Arrays.asList("Apples", "Cheese", "Dates", "Bread", "Eggs"), rows(a));
        gesture("Eggs", 1000, 0, -3.8f * step);
        start();
        assertEquals(Arrays.asList("Eggs", "Apples", "Cheese", "Dates", "Bread"), rows(a));
    }
}
