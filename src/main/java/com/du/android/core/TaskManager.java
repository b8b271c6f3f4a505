package com.du.android.core;

import android.content.Context;

import com.du.android.core.broadcast.CommonBroadcasts;
import com.du.android.core.model.Repetition;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Util;
import com.google.common.collect.Iterables;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Saves and deletes tasks and lists, keeping their reminders and the screens that show them up to
 * date.
 */
public class TaskManager {

    private final Context context;
    private final TaskStorage storage;
    private final ReminderScheduler scheduler;

    public TaskManager(Context context) {
        this.context = context;
        this.storage = StorageFactory.createStorage(context);
        this.scheduler = new ReminderScheduler(context);
    }

    public void saveTasks(Collection<Task> tasks) {
        saveTasks(Iterables.toArray(tasks, Task.class));
    }

    public void saveTasks(Task... tasks) {
        storage.putTasks(tasks);
        scheduler.schedule(false, tasks);
        CommonBroadcasts.sendRefreshTaskListLocal(context);
    }

    public void deleteTasks(Collection<Task> tasks) {
        deleteTasks(Iterables.toArray(tasks, Task.class));
    }

    public void deleteTasks(Task... tasks) {
        storage.deleteTasks(tasks);
        for (Task task : tasks) {
            scheduler.cancelReminderAndNotification(task);
        }
        CommonBroadcasts.sendRefreshTaskListLocal(context);
    }

    /**
     * Deletes the list with its tasks and their reminders.
     */
    public void deleteTaskList(TaskList list) {
        deleteTasks(storage.getAllTasksAsMap().get(list));
        storage.deleteTaskList(list);
        CommonBroadcasts.sendRefreshWidgets(context);
    }

    /**
     * A repeating task moves to its next occurrence, keeping its time of day, and its reminder
     * moves by the same amount. After the last occurrence, or without repetition, it is done.
     */
    public void markAsDone(Task task) {
        Date due = task.getDue();
        Date next = task.isRepeatable() && due != null
                ? Repetition.fromRRule(task.getRepRule(), task.getRepStart()).getDateAfter(due)
                : null;
        if (next == null) {
            task.setDone(true);
        } else {
            Calendar nextDue = Calendar.getInstance();
            nextDue.setTime(due);
            Calendar nextDay = Calendar.getInstance();
            nextDay.setTime(next);
            Util.copyYMD(nextDay, nextDue);
            long shift = nextDue.getTimeInMillis() - due.getTime();
            task.setDue(nextDue.getTime());
            if (task.getReminder() != null) {
                task.setReminder(Util.addTime(task.getReminder(), shift));
            }
            task.setDone(false);
        }
        saveTasks(task);
    }

}
