package com.du.android.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.du.android.core.Notificator;
import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.Task;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.util.Constants;

/**
 * Fires at a task's reminder time (see ReminderScheduler) and notifies the task as it is stored
 * now; birthday tasks are kept apart and come from the intent.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Task task = intent.getParcelableExtra(Constants.PARCEL_TASK_ID);
        if (!(task instanceof BirthdayTask)) {
            task = StorageFactory.createStorage(context).getTask(task.getId());
        }
        Notificator.sendNotification(context, task, true);
    }

}
