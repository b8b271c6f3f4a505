/*
 * Drives the reminder path end to end. Saving a task schedules an alarm at its reminder time, and
 * sending that alarm's pending intent posts a notification. The notification's actions mark the
 * task done or snooze it, and ReminderScheduler either cancels or reschedules the alarm. The
 * helpers read the shadow alarm and notification managers. fire() needs at least one reminder
 * alarm to be scheduled and at least one notification to result from it.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.Button;

import com.du.android.core.broadcast.ReminderReceiver;
import com.du.android.core.model.*;
import com.du.android.core.storage.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private List<ScheduledAlarm> alarms() {
        // The list is copied before removeIf. Only alarms whose saved intent targets
        // ReminderReceiver are kept, so other alarms the app sets don't change the counts.
        List<ScheduledAlarm> list = new ArrayList<>(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
        list.removeIf(a -> !shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith("ReminderReceiver"));
        return list;
    }

    private static void send(PendingIntent intent) throws Exception {
        intent.send();
        // Lets the receiver's queued main-thread work finish before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private Notification fire() throws Exception {
        send(alarms().get(0).operation);
        return notifications.getAllNotifications().get(0);
    }

    private static Object[] titles(Notification n) {
        return Arrays.stream(n.actions).map(a -> a.title.toString()).toArray();
    }

    @Test
    public void reminderNotificationAndItsActions() throws Exception {
        TaskStorage storage = StorageFactory.createStorage(app);
        Task task = new Task("Call the plumber", new Date(), false, storage.getTaskList("@default"));
        task.setReminder(new Date(System.currentTimeMillis() + 1000));
        new TaskManager(app).saveTasks(task);
        // The alarm fires exactly at the reminder time.
        assertEquals(task.getReminder().getTime(), alarms().get(0).getTriggerAtMs());
        // With the nag setting at its default, the alarm repeats every 600000 ms, which is ten
        // minutes. The last test shows that turning the setting off gives an interval of 0.
        assertEquals(600000, alarms().get(0).getIntervalMs());

        // Waits until the one-second reminder time has passed before the alarm is sent.
        Thread.sleep(1100);
        Notification n = fire();
        assertEquals("Call the plumber", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text is the due date with abbreviated weekday and month.
        assertEquals(DateUtils.formatDateTime(app, task.getDue().getTime(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new String[]{"Done", "15 min", "1 h"}, titles(n));
        assertNotNull(n.sound);
        assertNotNull(n.vibrate);
        // Dismissing the notification sends its delete intent, which is expected to cancel the
        // repeating alarm.
        send(n.deleteIntent);
        assertTrue(alarms().isEmpty());

        long before = System.currentTimeMillis();
        send(n.actions[1].actionIntent);
        long snoozed = storage.getTask(task.getId()).getReminder().getTime();
        // Snoozing 15 minutes adds 900000 ms. The lower bound truncates "before" to whole seconds:
        // before = 10000500 gives a minimum of 10000000 + 900000, which allows a reminder with its
        // milliseconds dropped.
        assertTrue(snoozed >= before / 1000 * 1000 + 900000 && snoozed <= System.currentTimeMillis() + 900000);
        // The new alarm and the snoozed reminder agree to the second.
        assertEquals(snoozed / 1000, alarms().get(0).getTriggerAtMs() / 1000);
        assertEquals(0, notifications.size());

        n = fire();
        // The content intent opens TaskDetailActivity, which shows an action dialog whose snooze
        // labels match the notification.
        ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        ShadowLooper.idleMainLooper();
        Dialog actions = ((DialogFragment) detail.get().getFragmentManager().findFragmentByTag("taskActionDailog")).getDialog();
        assertEquals("Postpone for 15 min", ((Button) actions.findViewById(R.id.task_action_btn_snooze15)).getText().toString());
        assertEquals("Postpone for 1 h", ((Button) actions.findViewById(R.id.task_action_btn_snooze60)).getText().toString());
        // The "Done" action is expected to mark the task done and to remove both the alarm and the
        // notification.
        send(n.actions[0].actionIntent);
        detail.pause();
        assertTrue(storage.getTask(task.getId()).isDone());
        assertTrue(alarms().isEmpty());
        assertEquals(0, notifications.size());

        // The deprecated Date constructor counts years from 1900 and months from 0, so this is 1
        // June 1990.
        Contact ann = new Contact("42", "ann", "Ann", new Date(90, 5, 1));
        ann.getPhones().put("555-0100", true);
        // A birthday task is sent straight to the receiver as a parcel extra. Its notification
        // offers call and wishes actions and opens the list screen instead of a detail screen.
        app.sendBroadcast(new Intent(app, ReminderReceiver.class).putExtra("com.du.task.parcel", new BirthdayTask(ann)));
        ShadowLooper.idleMainLooper();
        n = notifications.getAllNotifications().get(0);
        assertArrayEquals(new String[]{"Call", "Send wishes", "Done"}, titles(n));
        assertEquals(TaskListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void schedulerCancelsOrSchedules() {
        ReminderScheduler scheduler = new ReminderScheduler(app);
        Task task = new Task("Renew passport", null, false, null);
        // These are three ways a reminder stops being due: the task is done, the reminder is
        // removed, or the reminder is in the past.
        Runnable[] cancelling = {() -> task.setDone(true), () -> task.setReminder(null),
                () -> task.setReminder(new Date(System.currentTimeMillis() - 1000))};
        for (Runnable cancel : cancelling) {
            task.setDone(false);
            long before = System.currentTimeMillis();
            // snooze(30) puts the reminder 30 minutes, 1800000 ms, after now.
            task.snooze(30);
            assertTrue(task.getReminder().getTime() >= before + 1800000
                    && task.getReminder().getTime() <= System.currentTimeMillis() + 1800000);
            scheduler.schedule(task);
            // A posted notification lets the check below show that cancelling the reminder also
            // clears the notification.
            Notificator.sendNotification(app, task, true);
            assertEquals(1, alarms().size());
            cancel.run();
            scheduler.schedule(task);
            assertTrue(alarms().isEmpty());
            assertEquals(0, notifications.size());
        }
        // With nagging turned off, the alarm fires once at the reminder time and has no repeat
        // interval.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_nag", false).commit();
        task.setDone(false);
        task.snooze(60);
        scheduler.schedule(task);
        assertEquals(task.getReminder().getTime(), alarms().get(0).getTriggerAtMs());
        assertEquals(0, alarms().get(0).getIntervalMs());
    }
}
