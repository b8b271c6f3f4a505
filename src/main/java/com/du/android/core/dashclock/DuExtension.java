/*
 * Publishes a DashClock panel listing the user's upcoming tasks: onUpdateData reads the list and
 * day-limit preferences written by ExtensionSettingsActivity, queries TaskStorage, and publishes
 * the task count plus the first lines of up to five tasks. onInitialize must run first because it
 * creates the storage that onUpdateData uses. It also registers a TaskChangeReceiver that calls
 * onUpdateData again on each refresh broadcast. onDestroy unregisters that receiver.
 */
package com.du.android.core.dashclock;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.du.android.core.R;
import com.du.android.core.TaskListActivity;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Util;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.common.base.CharMatcher;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;

public class DuExtension extends DashClockExtension {
    private static final String LOG_TAG = "DuExtension";

    /**
     * Package-visible and replaced on every initialize; onDestroy and the next onInitialize use it
     * to unregister the receiver.
     */
    TaskChangeReceiver taskChangeReceiver;
    private TaskStorage storage;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (taskChangeReceiver != null) {
            try {
                unregisterReceiver(taskChangeReceiver);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onInitialize(boolean isReconnect) {
        super.onInitialize(isReconnect);
        storage = StorageFactory.createStorage(this);

        // Update the extension when the screen is turned on.
        setUpdateWhenScreenOn(true);

        // On a reconnect the previous receiver is unregistered before a new one is made, so one
        // broadcast does not trigger two updates; failures are only printed.
        if (taskChangeReceiver != null) {
            try {
                unregisterReceiver(taskChangeReceiver);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        IntentFilter iFilter = new IntentFilter("com.du.andrdoid.more.WIDGET_REFRESH");
        taskChangeReceiver = new TaskChangeReceiver(this);
        registerReceiver(taskChangeReceiver, iFilter);
    }

    @Override
    protected void onUpdateData(int reason) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored as a string because ListPreference saves entry values as strings; "0" is the
        // entry labelled with R.string.all, and a non-numeric value would make Integer.valueOf
        // throw.
        String daysTilNow = sp.getString("extension_limit", "0");
        String taskListId = sp.getString("extension_tasklist", TaskList.OVERVIEW.getId());

        List<Task> tasks = storage.getUpcomingTasks(taskListId, Integer.valueOf(daysTilNow), 50);

        // Sorts in place by Task's natural ordering, so the list returned by storage must be
        // mutable.
        Collections.sort(tasks);

        // The transform is lazy: the per-task formatting runs only when Joiner iterates it below,
        // over at most the first five sorted tasks.
        Iterable<String> taskNames =
                Iterables.transform(Iterables.limit(tasks, 5), new Function<Task, String>() {
                    @Override
                    public String apply(Task input) {
                        String text = input.getText();
                        // Keep only the first line of the task text.
                        int idx = CharMatcher.anyOf("\n").indexIn(text);
                        // Example: "Buy milk\nat store" gives idx 8, so the text becomes "Buy
                        // milk" before it is passed to Util.ellipsize with 35 and 0.
                        if (idx >= 0)
                            text = text.substring(0, idx);
                        return Character.toString((char) 0x2022) + " "
                                + Util.ellipsize(text, 35, 0);
                    }
                });

        // Publish the extension data update.
        Log.d(LOG_TAG, "Publishing DashClock update");
        // The status counts every task returned, which can exceed the five lines shown in the
        // body.
        String status =
                getResources().getQuantityString(R.plurals.tasks, tasks.size(), tasks.size());

        // Hidden when no tasks match; tapping the panel opens TaskListActivity.
        publishUpdate(new ExtensionData().visible(tasks.size() > 0).icon(R.drawable.ic_du_notification)
                .status("" + tasks.size()).expandedTitle(status).expandedBody(Joiner.on("\n").join(taskNames))
                .clickIntent(new Intent(this, TaskListActivity.class)));
    }
}
