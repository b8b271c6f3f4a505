/*
 * Seeds task storage around a default task list identified by the id "@default". createInitData
 * writes that list plus six tutorial tasks that point to it. checkDefaultTaskList adds the list
 * later for unpaid users whose database is newer than version 3 if it is missing, and moves every
 * existing task onto it.
 */
package com.du.android.core.storage;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.du.android.core.DuApplication;
import com.du.android.core.R;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InitialData {
    public static void checkDefaultTaskList(int dbVersion, Context context) {
        if (dbVersion > 3 && !DuApplication.isPaid(context)) {
            Log.d("DuApplication", "Du version is > 3, checking default list");
            TaskStorage storage = StorageFactory.createStorage(context);
            if (storage.getTaskList("@default") == null) {
                Log.d("DuApplication", "Default list not found, creating one..");
                TaskList taskList = createDefaultTaskList(storage, context);
                List<Task> tasks = storage.getAllTasks();
                for (Task task : tasks) {
                    task.setTaskList(taskList);
                }

                storage.putTasks(tasks);
                Log.d("DuApplication", "Resetting sync time...");
                DuApplication.getDuPreferences(context).edit().remove("lastSyncTime").apply();
            }
        }

    }

    /**
     * Stores the list before returning it, so callers attach tasks to a list that is already
     * saved.
     */
    private static TaskList createDefaultTaskList(TaskStorage storage, Context context) {
        TaskList defaultTaskList = new TaskList("@default");
        defaultTaskList.setName(context.getString(R.string.default_list_name));
        defaultTaskList.setColor(Color.parseColor("#0ed252"));
        storage.putTaskList(defaultTaskList);
        return defaultTaskList;
    }

    public static void createInitData(Context context) {
        TaskStorage storage = StorageFactory.createStorage(context);
        createDefaultTaskList(storage, context);
        storage.putTasks(getInitTasks(context));
    }

    private static Task createTask(String id, String title, boolean complete, Date dueDay) {
        TaskList list = new TaskList("@default");
        Task task = new Task(title, dueDay, complete, list);
        task.setId(id);
        return task;
    }

    /**
     * Only the first task has a due date, today at midnight, and only the second starts completed.
     * The ids are fixed strings, so each call yields tasks with the same ids.
     */
    public static List<Task> getInitTasks(Context context) {
        List<Task> tasks = new ArrayList<>();
        tasks.add(createTask("1", context.getString(R.string.swipe_me_to_mark_as_done), false, Util.todayMidnight().getTime()));
        tasks.add(createTask("2", context.getString(R.string.swipe_me_to_delete), true, null));
        tasks.add(createTask("3", context.getString(R.string.long_touch_me_for_multiple_selection), false, null));
        tasks.add(createTask("5", context.getString(R.string.enable_wifi_for_better_location_experience), false, null));
        tasks.add(createTask("6", context.getString(R.string.access_your_task_lists_in_navigation_drawer), false, null));
        tasks.add(createTask("7", context.getString(R.string.long_touch_task_list_in_navigation_drawer_to_edit_it), false, null));
        return tasks;
    }
}
