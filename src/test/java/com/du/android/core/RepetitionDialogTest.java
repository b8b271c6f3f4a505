/*
 * Exercises the repetition dialog on the task detail screen. A number picker opens as a child
 * dialog, and an until date or an occurrence count can be set. The test checks the RRULE that
 * reaches storage and that marking the task done moves it to the next matching weekday until the
 * last occurrence. dialog() and pick() idle the main looper first, because dialog fragments appear
 * through fragment transactions that commit asynchronously.
 */
package com.du.android.core;

import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.du.android.core.model.Task;
import com.du.android.core.storage.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RepetitionDialogTest {

    private static AlertDialog dialog(Activity a, String tag) {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void pick(Activity a, int value) {
        // Sets the picker inside the "numberSelector" dialog and confirms it with the positive
        // button.
        AlertDialog d = dialog(a, "numberSelector");
        ((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test // the number picker is open while Android keeps the screen's state, and the screen is made again
    public void pickerOpenWhileStateIsKept() {
        Context app = RuntimeEnvironment.getApplication();
        Task task = new Task("Water plants", null, false, StorageFactory.createStorage(app).getTaskList("@default"));
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(app, TaskDetailActivity.class).putExtra("com.du.task.parcel", task)).setup();
        ShadowLooper.idleMainLooper();
        c.get().findDetailFragment().getView().findViewById(R.id.taskRepetitionBtn).performClick();
        dialog(c.get(), "RepetitionDialog").findViewById(R.id.RepEveryWeekBtn).performClick();
        ShadowLooper.idleMainLooper();
        Bundle state = new Bundle();
        c.pause().stop().saveInstanceState(state);
        // Android writes saved state into a Parcel, and this throws if the bundle holds a value
        // that can't be written.
        state.writeToParcel(Parcel.obtain(), 0);
        pick(c.recreate().get(), 3);
    }

    @Test
    public void weeklyRuleFromTheDialogMovesTheTaskUntilItsLastOccurrence() {
        Context app = RuntimeEnvironment.getApplication();
        TaskStorage storage = StorageFactory.createStorage(app);
        Task task = new Task("Water plants", null, false, storage.getTaskList("@default"));
        // The reminder is two hours ahead, 7200000 ms. Its offset from the repetition start must
        // be kept on every later occurrence.
        task.setReminder(new Date(System.currentTimeMillis() + 7200000));
        new TaskManager(app).saveTasks(task);
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(app, TaskDetailActivity.class).putExtra("com.du.task.parcel", task)).setup();
        TaskDetailActivity a = c.get();
        ShadowLooper.idleMainLooper();
        View page = a.findDetailFragment().getView();
        page.findViewById(R.id.taskRepetitionBtn).performClick();
        AlertDialog d = dialog(a, "RepetitionDialog");
        Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        GridLayout days = (GridLayout) d.findViewById(R.id.weekDaysTable);
        days.findViewWithTag("SU").performClick();
        // After the Sunday toggle, no rule can be confirmed. Adding Monday and Thursday makes OK
        // enabled again.
        assertFalse(ok.isEnabled());
        days.findViewWithTag("MO").performClick();
        days.findViewWithTag("TH").performClick();
        assertTrue(ok.isEnabled());
        d.findViewById(R.id.RepEveryWeekBtn).performClick();
        pick(a, 2);
        assertEquals("Every 2 weeks", ((TextView) d.findViewById(R.id.RepEveryWeekTxt)).getText().toString());
        d.findViewById(R.id.RepUntilBtn).performClick();
        DatePickerDialog until = (DatePickerDialog) dialog(a, "DatePickerDialog");
        // Sets the rule to end on 1 March 2030. The UNTIL check reads the fragment's rule before
        // the count replaces it.
        until.updateDate(2030, Calendar.MARCH, 1);
        until.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((RepetitionDialogFragment) a.getFragmentManager().findFragmentByTag("RepetitionDialog"))
                .rep.toRRule().contains("UNTIL=20300301"));
        // Choosing a count of 3 replaces the until date, so the stored rule has COUNT=3 and no
        // UNTIL.
        d.findViewById(R.id.RepForTimesBtn).performClick();
        pick(a, 3);
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Weekly, for 3 times", ((Button) page.findViewById(R.id.taskRepetitionBtn)).getText().toString());
        // Ticking "Done" completes the first of the three occurrences.
        page.findViewById(R.id.createTaskCheckBoxDone).performClick();
        c.pause();

        Task stored = storage.getTask(task.getId());
        assertTrue(stored.getRepRule().contains("FREQ=WEEKLY") && stored.getRepRule().contains("COUNT=3")
                && stored.getRepRule().contains("INTERVAL=2") && !stored.getRepRule().contains("UNTIL"));
        Date start = stored.getRepStart();
        // The lead is the reminder's offset from the repetition start in whole seconds. A reminder
        // two hours after the start gives 7200, and every occurrence must keep this offset from
        // its due date.
        long lead = task.getReminder().getTime() / 1000 - start.getTime() / 1000;
        Calendar due = Calendar.getInstance();
        due.setTime(start);
        // The time of day in minutes: for example, 14:30 gives 14 * 60 + 30 = 870.
        int time = due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE);
        // COUNT=3 with one occurrence already done leaves two. Each one must fall after the
        // previous one, on a Monday or Thursday, at the same time of day. Once both are marked
        // done, the task stays done.
        for (int i = 0; i < 2; i++) {
            assertFalse(stored.isDone());
            due.setTime(stored.getDue());
            assertTrue(stored.getDue().after(start));
            assertTrue(due.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || due.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY);
            assertEquals(time, due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE));
            assertEquals(lead, stored.getReminder().getTime() / 1000 - stored.getDue().getTime() / 1000);
            start = stored.getDue();
            new TaskManager(app).markAsDone(stored);
            stored = storage.getTask(task.getId());
        }
        assertTrue(stored.isDone());
    }
}
