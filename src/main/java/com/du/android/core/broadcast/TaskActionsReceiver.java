/*
 * Reads the task parcelled in the intent and, depending on the action and extras, either drops a
 * dismissed notification's reminder, marks the task done, or snoozes it. Apart from dismissal,
 * every path reloads a non-birthday task from storage before changing it. It then sends a refresh
 * broadcast carrying the task and cancels the notification whose id is the task's hashCode.
 */
package com.du.android.core.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.du.android.core.ReminderScheduler;
import com.du.android.core.TaskManager;
import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.Task;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.util.Constants;

import java.util.Date;

/**
 * Handles the notification's done and snooze actions, the widget's done button and the dismissal
 * of a notification.
 */
public class TaskActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Task task = intent.getParcelableExtra(Constants.PARCEL_TASK_ID);
        // Dismissal works on the parcelled task as is, without reloading it from storage.
        if (Constants.ACTION_NOTIFICATION_DISMISS.equals(intent.getAction())) {
            // A dismissed notification stops nagging, but a later reminder stays scheduled.
            if (task.getReminder() == null || task.getReminder().before(new Date())) {
                new ReminderScheduler(context).cancelReminderAndNotification(task);
            }
            return;
        }
        if (!(task instanceof BirthdayTask)) {
            // Reloaded so the change applies to the stored state rather than the copy frozen into
            // the intent; birthday tasks keep the parcelled one.
            task = StorageFactory.createStorage(context).getTask(task.getId());
        }
        TaskManager taskManager = new TaskManager(context);
        // If both extras are present, done wins and no snooze happens.
        if (intent.hasExtra(Constants.PARCEL_TASK_DONE)) {
            taskManager.markAsDone(task);
        } else if (intent.hasExtra(Constants.PARCEL_SNOOZE_MINUTES)) {
            // A missing minutes value defaults to 0, which puts the reminder at the current time.
            task.snooze(intent.getIntExtra(Constants.PARCEL_SNOOZE_MINUTES, 0));
            taskManager.saveTasks(task);
        }
        // Sent as a global broadcast, not through the local manager, with the updated task
        // attached.
        context.sendBroadcast(new Intent(Constants.TASK_LIST_REFRESH).putExtra(Constants.PARCEL_TASK_ID, task));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(task.hashCode());
    }

}
