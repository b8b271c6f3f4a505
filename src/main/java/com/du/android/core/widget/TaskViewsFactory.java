/*
 * Supplies the row views for one widget's list. ListWidgetService creates it with the adapter
 * intent, and it takes the widget id and that widget's settings from that intent once, in the
 * constructor. onCreate opens storage, loads six icons (one dark and one light per task kind) and
 * then loads the tasks. onDataSetChanged reloads up to 50 upcoming tasks, and getCount and
 * getViewAt read that list. Each row carries fill-in intents, which DuListWidgetProvider merges
 * into its click template and dispatches.
 */
package com.du.android.core.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.du.android.core.R;
import com.du.android.core.WidgetSettingsActivity;
import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.CalendarTask;
import com.du.android.core.model.Task;
import com.du.android.core.model.WidgetSettings;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Util;

import java.util.List;

public class TaskViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context ctxt = null;
    private int appWidgetId;
    private WidgetSettings widgetSettings;
    private Bitmap iconCal;
    private Bitmap iconCalLight;
    private Bitmap iconDone;
    private Bitmap iconDoneLight;
    private Bitmap iconBd;
    private Bitmap iconBdLight;
    private TaskStorage storage;
    private List<Task> tasks;

    public TaskViewsFactory(Context ctxt, Intent intent) {
        this.ctxt = ctxt;
        // If the extra is missing, INVALID_APPWIDGET_ID is used and its settings are looked up.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Settings are loaded only here, so onDataSetChanged reloads tasks with the settings that
        // were current at creation.
        widgetSettings = WidgetSettingsActivity.getWidgetSettings(appWidgetId);
    }

    /**
     * Theme 0 picks the dark-background icon and any other value picks the light one. For example,
     * a BirthdayTask with theme 1 returns iconBdLight.
     */
    private Bitmap selectIconBasedOnTheme(Task task, int theme) {
        if (task instanceof CalendarTask) {
            return theme == 0 ? iconCal : iconCalLight;
        } else if (task instanceof BirthdayTask) {
            return theme == 0 ? iconBd : iconBdLight;
        } else {
            return theme == 0 ? iconDone : iconDoneLight;
        }
    }

    @Override
    public int getCount() {
        // tasks is filled by onCreate, so this must not be called before it.
        return tasks.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is Task.hashCode, and hasStableIds reports these ids as stable.
        return tasks.get(position).hashCode();
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return (null);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Task task = tasks.get(position);

        RemoteViews row = new RemoteViews(ctxt.getPackageName(), widgetSettings.getTaskItemLayout());

        // The colour strip is only set and shown when enabled; otherwise it keeps the layout's own
        // visibility.
        if (widgetSettings.isShowColors()) {
            row.setInt(R.id.widget_task_color, "setBackgroundColor", task.getColor());
            row.setViewVisibility(R.id.widget_task_color, View.VISIBLE);
        }

        row.setTextViewText(R.id.widged_task_text, task.getText());
        row.setFloat(R.id.widged_task_text, "setTextSize", widgetSettings.getPrimaryFontSize());

        String shortDateRepresentation = task.getShortDateRepresentation();
        row.setTextViewText(R.id.widget_task_date_text, shortDateRepresentation);
        row.setFloat(R.id.widget_task_date_text, "setTextSize", widgetSettings.getSecondaryFontSize());

        row.setTextViewText(R.id.widget_task_time_text, task.getTimeRepresentation(ctxt));
        row.setFloat(R.id.widget_task_time_text, "setTextSize", widgetSettings.getSecondaryFontSize());

        row.setTextViewText(R.id.widget_task_location_text, task.getAddressString());
        row.setFloat(R.id.widget_task_location_text, "setTextSize", widgetSettings.getSecondaryFontSize());

        // Date, time and location rows are hidden when their text is null, so empty fields take no
        // space.
        row.setViewVisibility(R.id.widget_task_date_text, (shortDateRepresentation == null ? View.GONE : View.VISIBLE));

        row.setViewVisibility(R.id.widget_task_time_text,
                (task.getTimeRepresentation(ctxt) == null
                        ? View.GONE
                        : View.VISIBLE));

        row.setViewVisibility(R.id.widget_task_location_text, (task.getAddressString() == null ? View.GONE : View.VISIBLE));

        row.setViewVisibility(R.id.widget_task_done_btn, widgetSettings.isShowDoneButton() ? View.VISIBLE : View.GONE);

        // The button fill-in differs by kind. Calendar tasks add "type" 1 and birthdays only the
        // task. Plain tasks add the done key with value 2, which sends them to
        // TaskActionsReceiver.
        if (task instanceof CalendarTask) {
            row.setImageViewBitmap(R.id.widget_task_done_btn, selectIconBasedOnTheme(task, widgetSettings.getTheme()));

            Intent i = new Intent();
            i.putExtra("com.du.task.parcel", (CalendarTask) task);
            i.putExtra("type", 1);

            row.setOnClickFillInIntent(R.id.widget_task_btn_container, i);
        } else if (task instanceof BirthdayTask) {
            row.setImageViewBitmap(R.id.widget_task_done_btn, selectIconBasedOnTheme(task, widgetSettings.getTheme()));

            Intent i = new Intent();
            i.putExtra("com.du.task.parcel", (BirthdayTask) task);
            row.setOnClickFillInIntent(R.id.widget_task_btn_container, i);
        } else {
            row.setImageViewBitmap(R.id.widget_task_done_btn, selectIconBasedOnTheme(task, widgetSettings.getTheme()));

            Intent i = new Intent();
            i.putExtra("com.du.task.parcel", task);
            i.putExtra("com.du.task.parcel.done", 2);

            row.setOnClickFillInIntent(R.id.widget_task_btn_container, i);
        }

        // On click intent for the whole task item block
        Intent i = new Intent();
        // The row fill-in never has the done key, so a tap outside the button opens the task by
        // its kind. "type" is 1 for calendar tasks and 0 for all others.
        i.putExtra("com.du.task.parcel", task);
        i.putExtra("type", task instanceof CalendarTask ? 1 : 0);
        row.setOnClickFillInIntent(R.id.widget_task_item_container, i);

        return (row);
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single task layout from the settings.
        return (1);
    }

    @Override
    public boolean hasStableIds() {
        return (true);
    }

    @Override
    public void onCreate() {
        // Storage is created first because the onDataSetChanged call below needs it.
        storage = StorageFactory.createStorage(ctxt);

        // All six icons are scaled with the same argument, 26.
        iconCal = Util.scaledBitmapFromResource(ctxt, R.drawable.ic_action_collections_go_to_today, 26);
        iconCalLight = Util.scaledBitmapFromResource(ctxt, R.drawable.ic_action_collections_go_to_today_light, 26);
        iconDone = Util.scaledBitmapFromResource(ctxt, R.drawable.ic_action_navigation_accept, 26);
        iconDoneLight = Util.scaledBitmapFromResource(ctxt, R.drawable.ic_action_navigation_accept_light, 26);
        iconBd = Util.scaledBitmapFromResource(ctxt, R.drawable.ic_action_bd, 26);
        iconBdLight = Util.scaledBitmapFromResource(ctxt, R.drawable.ic_action_bd_light, 26);

        // The first load runs here so that getCount has a list before the host asks for rows.
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // The last argument caps the list at 50 rows, whatever the day range holds.
        tasks = storage.getUpcomingTasks(
                widgetSettings.getTaskListId(),
                widgetSettings.getNextDaysCount(),
                50);
    }

    @Override
    public void onDestroy() {
    }
}
