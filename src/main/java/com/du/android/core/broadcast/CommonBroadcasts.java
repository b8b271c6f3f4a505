package com.du.android.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.du.android.core.model.Task;
import com.du.android.core.util.Constants;

/**
 * Broadcasts the app sends when tasks change.
 */
public class CommonBroadcasts {

    /**
     * Local broadcast the task list screen listens to.
     */
    public static final String ACTION_REFRESH_TASK_LIST = Constants.TASK_LIST_REFRESH;

    /**
     * Heard by the widget provider and the DashClock extension.
     */
    public static void sendRefreshWidgets(Context context) {
        context.sendBroadcast(new Intent(Constants.WIDGET_REFRESH_ACTION).setPackage(context.getPackageName()));
    }

    public static void sendRefreshTaskListLocal(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_TASK_LIST));
    }

    /**
     * Acts as if the task's notification had been swiped away.
     */
    public static void sendNotificationDismissed(Context context, Task task) {
        Intent intent = new Intent(context, TaskActionsReceiver.class);
        intent.setAction(Constants.ACTION_NOTIFICATION_DISMISS);
        intent.putExtra(Constants.PARCEL_TASK_ID, task);
        context.sendBroadcast(intent);
    }

}
