/*
 * Sets, repeats or cancels alarms that deliver the task to ReminderReceiver at its reminder time,
 * and clears the matching notification on cancel. Each task's PendingIntent uses task.hashCode()
 * as request code, the same value Notificator uses as notification id, so scheduling and
 * cancelling reach the same alarm and notification. Undone tasks with an address also start
 * location updates. Batches run on the calling thread or on an AsyncTask.
 */
package com.du.android.core;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.du.android.core.broadcast.ReminderReceiver;
import com.du.android.core.model.Task;
import com.google.common.collect.Iterables;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.Collection;
import java.util.Date;

public class ReminderScheduler {

  /**
   * Ten minutes between repeats when nagging is enabled.
   */
  private static final long NOTIFICATION_NAG_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 10;

  private final Context context;

  private static final String LOG_TAG = "ReminderScheduler";

  private AlarmManager alarmManager;

  public ReminderScheduler(Context context) {
    this.context = context;
    alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
  }

  private void cancelReminderAndNotificationImpl(Task task, PendingIntent pendingIntent) {
    Log.d(LOG_TAG, "Canceling reminder/notification for task " + task);
    alarmManager.cancel(pendingIntent);
    // And cancel possible notification
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Matches the id Notificator posts with, task.hashCode().
    nm.cancel(task.hashCode());
  }

  private PendingIntent createIntent(Task task) {
    Intent reminderIntent = new Intent(context, ReminderReceiver.class);
    reminderIntent.putExtra("com.du.task.parcel", task);
    // FLAG_CANCEL_CURRENT replaces any older PendingIntent with the same code and intent;
    // AlarmManager.cancel matches by intent equality, which ignores extras.
    return PendingIntent.getBroadcast(context, task.hashCode(), reminderIntent, PendingIntent.FLAG_CANCEL_CURRENT);
  }

  /**
   * This method will cancel both reminder alarm and comparable notification
   * 
   * @param task
   */
  public void cancelReminderAndNotification(Task task) {
    // Rebuilt rather than stored, since an equal intent and request code are enough for the alarm
    // to be matched.
    PendingIntent pendingIntent = createIntent(task);
    cancelReminderAndNotificationImpl(task, pendingIntent);
  }

  public void schedule(Task task) {

    if (task != null) {
      final PendingIntent pendingIntent = createIntent(task);

      // Done tasks, tasks without a reminder and past reminders are cancelled instead; a reminder
      // at exactly now is still scheduled.
      if (task.isDone() || task.getReminder() == null ||
          task.getReminder().before(new Date())) {
        cancelReminderAndNotificationImpl(task, pendingIntent);
      } else {
        Log.d(LOG_TAG, "Scheduling reminder for task " + task);
        if (DuApplication.isNaggingNotificationsEnabled(context)) {
          // Repeats from the reminder time until cancelled; for example, a 9:00 reminder fires at
          // 9:00, 9:10, 9:20 and so on.
          alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, task.getReminder().getTime(),
              NOTIFICATION_NAG_INTERVAL,
              pendingIntent);
        } else {
          alarmManager.set(AlarmManager.RTC_WAKEUP, task.getReminder().getTime(), pendingIntent);
        }
      }
      // Runs whether or not an alarm was set, so an undone task with an address starts location
      // updates even without a reminder.
      if (!task.isDone() && task.getAddress() != null) {
        LocationLibrary.forceLocationUpdate(context);
        LocationLibrary.startAlarmAndListener(context);
      }
    }
  }

  /**
   * Schedule all the tasks
   * 
   * @param allTasks
   */
  public void schedule(boolean sync, Collection<Task> allTasks) {
    // Copies the collection into an array for the varargs overload.
    schedule(sync, Iterables.toArray(allTasks, Task.class));
  }

  public void schedule(boolean sync, Task... tasks) {
    // With sync false the tasks are scheduled on the calling thread; with sync true on an
    // AsyncTask.
    if (!sync) {
      for (Task t : tasks) {
        schedule(t);
      }
    } else {
      AsyncTask<Task, Void, Void> reminderTask = new AsyncTask<Task, Void, Void>() {
        @Override
        protected Void doInBackground(Task... params) {
          for (Task t : params) {
            schedule(t);
          }
          return null;
        }
      };
      // Returns before the background scheduling finishes.
      reminderTask.execute(tasks);
    }
  }
}
