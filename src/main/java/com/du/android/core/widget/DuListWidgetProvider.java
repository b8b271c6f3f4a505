/*
 * Builds the home-screen list widgets and handles taps on their rows. onUpdate goes through each
 * widget id. For each one it builds a RemoteViews from that widget's saved settings: background
 * colour, today's day and weekday, buttons that open the task list, create a task or create a
 * calendar event, and a list adapter served by ListWidgetService. onReceive handles two custom
 * actions and passes anything else to the base class. The refresh action marks every widget's list
 * data as changed. The row-click action sends "done" taps to TaskActionsReceiver and opens other
 * taps according to the task's kind.
 */
package com.du.android.core.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.du.android.core.CalendarManager;
import com.du.android.core.R;
import com.du.android.core.TaskDetailActivity;
import com.du.android.core.TaskListActivity;
import com.du.android.core.WidgetSettingsActivity;
import com.du.android.core.broadcast.TaskActionsReceiver;
import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.CalendarTask;
import com.du.android.core.model.Task;
import com.du.android.core.model.WidgetSettings;
import com.du.android.core.util.Util;
import com.google.c.b.gw;
import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.Date;

public class DuListWidgetProvider extends AppWidgetProvider {

    private static final String LOG_TAG = "DuWidgetProvider";

    /**
     * The settings for widgetId are read from WidgetSettingsActivity, and the root layout resource
     * also comes from them, so they must exist for that id before this runs.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int widgetId, gw<Integer> visibilityList) {
        WidgetSettings ws = WidgetSettingsActivity.getWidgetSettings(widgetId);

        RemoteViews rv = new RemoteViews(context.getPackageName(), ws.getLayoutReference());
        rv.setInt(R.id.widget_container, "setBackgroundColor", ws.getBgColor());
        rv.setTextViewText(R.id.widget_today_date, Util.formatDate(new Date(), "dd"));
        rv.setTextViewText(R.id.widget_today_day, Util.formatDate(new Date(), "EEE"));

        // date/title click
        Intent taskListIntent = new Intent(context, TaskListActivity.class);
        // CLEAR_TOP brings an existing TaskListActivity to the front instead of stacking a second
        // copy.
        taskListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id is the request code, so each widget gets its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces any earlier one for the same id and intent.
        PendingIntent btnListPendingIntent = PendingIntent.getActivity(context, widgetId, taskListIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        rv.setOnClickPendingIntent(R.id.widget_today_date, btnListPendingIntent);

        // Set the empty view to be displayed if the collection is empty
        rv.setEmptyView(R.id.widgetListView, android.R.id.empty);

        // create task btn
        Intent createTaskActivity = new Intent(context, TaskDetailActivity.class);
        createTaskActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This uses the same request code as the list intent, but the target component differs, so
        // the two PendingIntents stay separate.
        PendingIntent createTaskActPendingIntent = PendingIntent.getActivity(context, widgetId, createTaskActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        rv.setOnClickPendingIntent(R.id.widget_task_create_btn, createTaskActPendingIntent);

        // create event btn
        PendingIntent createCalendarEventPendingIntent = PendingIntent.getActivity(context, widgetId, CalendarManager.createCalendarInsertIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
        rv.setOnClickPendingIntent(R.id.widget_event_create_btn, createCalendarEventPendingIntent);

        // Create an intent to bind to the service to provide a RemoteViewsAdapter
        Intent adapter = new Intent(context, ListWidgetService.class);
        // Add the app widget ID to the intent extras.
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent equality ignores extras. Copying the whole intent into its data URI makes the
        // intents for widgets 3 and 7 differ, so the system binds a separate adapter for each
        // widget instead of reusing the first one.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widgetListView, adapter);


        // Create a pending intent template for the list items
        Intent onListItemClickIntent = new Intent("com.du.andrdoid.more.WIDGET_LIST_ITEM_CLICK");
        // This is the click template for all rows. Each row's fill-in intent from TaskViewsFactory
        // adds the task extras, and onReceive below handles this action.
        PendingIntent pi = PendingIntent.getBroadcast(context, widgetId, onListItemClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        rv.setPendingIntentTemplate(R.id.widgetListView, pi);

        appWidgetManager.updateAppWidget(widgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "OnReceive(): " + intent.getAction());

        // Objects.equal tolerates a null action, which falls through to the base class.
        if (Objects.equal(intent.getAction(), "com.du.andrdoid.more.WIDGET_REFRESH")) {
            Log.d(LOG_TAG, "Got widget refresh request");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, DuListWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            // No call is made when none of this provider's widgets are placed.
            if (appWidgetIds.length > 0) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetListView);
            }
        } else if (Objects.equal(intent.getAction(), "com.du.andrdoid.more.WIDGET_LIST_ITEM_CLICK")) {
            // The task is read before branching because three of the four branches use it.
            Task task = (Task) intent.getExtras().getParcelable("com.du.task.parcel");

            // Only the presence of the done key matters, not its value. TaskViewsFactory sets it
            // only on the button of plain tasks.
            if (intent.getExtras().containsKey("com.du.task.parcel.done")) {
                // mark task done

                intent.setClass(context, TaskActionsReceiver.class);
                // setClass turns the same intent, extras included, into an explicit broadcast to
                // TaskActionsReceiver.
                context.sendBroadcast(intent);
            } else if (task instanceof CalendarTask) {
                CalendarManager.viewCalendarEventInCalendarApp((CalendarTask) task, context, true);
            } else if (task instanceof BirthdayTask) {
                Intent launchIntent = new Intent(context, TaskListActivity.class);
                // NEW_TASK is needed because the activity is started from a receiver's context,
                // not from an activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtra("com.du.task.parcel", (BirthdayTask) task);
                context.startActivity(launchIntent);
            } else {
                // open

                Intent launchIntent = new Intent(context, TaskDetailActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtra("com.du.task.parcel", task);
                context.startActivity(launchIntent);
            }
        } else {
            // Standard widget broadcasts reach the AppWidgetProvider dispatch here, which is how
            // onUpdate gets called.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = appWidgetIds.length;
        Log.d(LOG_TAG, "onUpdate(), widgets count: " + count + " | " + Arrays.toString(appWidgetIds));

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < count; i++) {
            int appWidgetId = appWidgetIds[i];

            gw<Integer> visibilityList = null;

            updateWidgets(context, appWidgetManager, appWidgetId, visibilityList);
        }

        // The base onUpdate runs after every widget has been pushed.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
