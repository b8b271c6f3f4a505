/*
 * Drives touch gestures on the task rows of the list screen under Robolectric. setUp stores five
 * tasks in a Shop list ordered by position, each with a reminder an hour ahead so swipes and
 * deletes can be checked against scheduled alarms, and opens that list. rows() lays the window out
 * at a fixed size so the RecyclerView has children to read. row() maps a task text to its child
 * view, and gesture() sends a down, move and up sequence to that view.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;

import com.du.android.core.model.*;
import com.du.android.core.storage.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.concurrent.TimeUnit;

/** Swipe, selection, drag and tap on the tasks of TaskListActivity. */
@RunWith(RobolectricTestRunner.class)
public class TaskListGesturesTest {
    final Context app = RuntimeEnvironment.getApplication();
    final TaskStorage storage = StorageFactory.createStorage(app);
    TaskList shop = TaskList.create("Shop");
    TaskListActivity a;

    @Before
    public void setUp() {
        // Position ordering makes the rows follow the values 0 to 4 given below, which the drag
        // test depends on.
        shop.setOrdering(TaskList.Ordering.POSITION);
        storage.putTaskList(shop);
        int position = 0;
        for (String name : "Apples Bread Cheese Dates Eggs".split(" ")) {
            Task t = new Task(name, null, false, shop);
            t.setPosition(position++);
            t.setReminder(new Date(System.currentTimeMillis() + 3600000L));
            // Saved through TaskManager; the swipe test later counts the alarms these reminders
            // leave scheduled.
            new TaskManager(app).saveTasks(t);
        }
        start();
    }

    void start() {
        a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        a.onTaskListClick(shop);
    }

    /** Lays the screen out as a device would and gives the texts of the listed tasks. */
    static String rows(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // An exact 1280 by 1280 measure and layout gives the RecyclerView room to attach a child
        // for each of the five rows; without a layout pass it has no children to read.
        int size = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY);
        root.measure(size, size);
        root.layout(0, 0, 1280, 1280);
        ViewGroup list = activity.findViewById(R.id.taskRecyclerView);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.taskTextView1);
            // A child without the text view shows as "-", so indexes still line up with the
            // children.
            rows += (text == null ? "-" : text.getText()) + " ";
        }
        return rows.trim();
    }

    View row(String text) {
        // Finds the child by the position of the text among the displayed rows, so the text must
        // be a single shown word; missing text gives index -1.
        return ((ViewGroup) a.findViewById(R.id.taskRecyclerView)).getChildAt(Arrays.asList(rows(a).split(" ")).indexOf(text));
    }

    /** A finger down on the row, held for longMs, moved by (dx, dy) and lifted. */
    void gesture(String text, long longMs, float dx, float dy) {
        View v = row(text);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down is sent at (0,0) and move and up at (dx,dy). The looper advances by longMs only
            // after down, so 1000 makes a long press and 0 a tap or swipe.
            MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, action == 0 ? 0 : dx, action == 0 ? 0 : dy, 0);
            v.dispatchTouchEvent(e);
            ShadowLooper.idleMainLooper(action == 0 ? longMs : 0, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void swipeMarksDoneOrDeletes() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        // A 600 pixel swipe right marks Apples done, and a swipe left deletes Bread; both rows
        // leave the list and both alarms go away.
        gesture("Apples", 0, 600, 5);
        gesture("Bread", 0, -600, 5);
        assertEquals("Cheese Dates Eggs", rows(a));
        assertEquals(scheduled - 2, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(storage.getCompletedTasks().toString().contains("Apples"));
        assertFalse(storage.getAllTasks().toString().contains("Bread"));
    }

    @Test
    public void selectionActionsAndTap() {
        // A long press starts selection, and while selection is on a plain tap on Bread adds it
        // too.
        gesture("Apples", 1000, 0, 0);
        gesture("Bread", 0, 0, 0);
        assertTrue(row("Apples").isActivated() && row("Bread").isActivated() && !row("Cheese").isActivated());
        a.getWindow().getDecorView().findViewById(R.id.selectionDoneBtn).performClick();
        gesture("Cheese", 1000, 0, 0);
        a.getWindow().getDecorView().findViewById(R.id.selectionDeleteBtn).performClick();
        assertEquals("Dates Eggs", rows(a));
        a.onTaskListClick(TaskList.COMPLETED);
        String done = rows(a);
        assertTrue(done.contains("Apples") && done.contains("Bread"));
        assertTrue(storage.findTasks("Cheese").isEmpty());
        a.onTaskListClick(shop);
        // Outside selection a tap opens the detail screen with the task as extra, whose string
        // form is its text.
        gesture("Eggs", 0, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName() + " Eggs", detail.getComponent().getClassName() + " "
                + detail.getParcelableExtra("com.du.task.parcel"));
    }

    @Test
    public void dragReordersAndOrderSurvivesRestart() {
        // step is the vertical distance between neighbouring rows. Dragging Bread down 2.2 steps
        // moves it from index 1 to 3, and dragging Eggs up 3.8 steps moves it from 4 to 0, an
        // order that must survive start().
        int step = row("Bread").getTop() - row("Apples").getTop();
        gesture("Bread", 1000, 0, 2.2f * step);
        assertEquals("Apples Cheese Dates Bread Eggs", rows(a));
        gesture("Eggs", 1000, 0, -3.8f * step);
        start();
        assertEquals("Eggs Apples Cheese Dates Bread", rows(a));
    }
}
