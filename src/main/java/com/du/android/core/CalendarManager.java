/*
 * Reads calendars and upcoming event instances from the Android calendar provider, and opens the
 * system calendar app to create or view events. getCalendars lists every calendar by id and
 * display name. getEvents takes the calendar ids saved in the app preferences and queries
 * instances in a window starting at today's midnight. It turns each row into a CalendarTask
 * through loadEvent and groups the results by calendar id. The static helpers launch calendar
 * intents; on failure they show a toast or dialog, report to analytics and return normally.
 */
package com.du.android.core;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.du.android.core.model.Calendar;
import com.du.android.core.model.CalendarTask;
import com.du.android.core.model.TaskList;
import com.du.android.core.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarManager implements Serializable {
    private Context context;
    private SharedPreferences prefs;
    private static String LOG_TAG = "CalendarManager";

    /**
     * Columns used by getCalendars, which reads only index 0 (the id) and index 2 (the display
     * name).
     */
    public static final String[] CAL_PROJECTION = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.CALENDAR_COLOR};

    public CalendarManager(Context context) {
        this.context = context;
        prefs = DuApplication.getDuPreferences(context);
    }

    public static void createCalendarEventInCalendarApp(Context ctx, boolean isSettings) {
        try {
            ctx.startActivity(createCalendarInsertIntent());
        } catch (Exception e) {
            showCalendarAppMissingAlert(ctx, isSettings);
            Util.sendExceptionToAnalytics(ctx, e);
            Log.e(LOG_TAG, "Unable to start Calendar activity", e);
        }
    }

    public static Intent createCalendarInsertIntent() {
        // ACTION_EDIT on the events URI with the event item type asks the calendar app for its
        // new-event editor; NEW_TASK lets a non-activity context start it.
        Intent calendarIntent = new Intent(Intent.ACTION_EDIT).setData(CalendarContract.Events.CONTENT_URI);
        calendarIntent.setType("vnd.android.cursor.item/event");
        calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Start is 10 minutes from now and end is 70 minutes from now, giving a one-hour event:
        // 10*60*1000 = 600000 ms and 70*60*1000 = 4200000 ms.
        calendarIntent.putExtra("beginTime", System.currentTimeMillis() + 10 * 60 * 1000);
        calendarIntent.putExtra("endTime", System.currentTimeMillis() + 70 * 60 * 1000);
        return calendarIntent;
    }

    /**
     * Reads columns by position, so the cursor must follow the projection built in getEvents:
     * title, begin, end, all-day, calendar display name, event id, calendar color.
     */
    private CalendarTask loadEvent(Cursor cursor) {
        CalendarTask event = new CalendarTask();
        String title = cursor.getString(0);
        Date begin = new Date(cursor.getLong(1));
        Date end = new Date(cursor.getLong(2));
        // The all-day flag is read as a string; anything other than "0" counts as all day.
        boolean allDay = !cursor.getString(3).equals("0");
        String calendarTitle = cursor.getString(4);
        String calendarId = cursor.getString(5);
        int color = cursor.getInt(6);
        event.setText(title);
        event.setStartDate(begin);
        event.setEndDate(end);
        event.setCalendarTitle(calendarTitle);
        event.setAllDay(allDay);
        event.setId(calendarId);
        // Each event's list is built from the JSON of TaskList.CALENDARS and then given this row's
        // calendar color.
        event.setTaskList(TaskList.fromJson(TaskList.CALENDARS.toJson()));
        event.getTaskList().setColor(color);
        return event;
    }

    private static void showCalendarAppMissingAlert(Context ctx, boolean isSettings) {
        // From settings a toast is enough; elsewhere a dialog with an OK button is shown, which
        // needs a context that can host a dialog.
        if (isSettings) {
            Toast.makeText(ctx, R.string.calendar_app_missing, Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder
                    .setMessage(R.string.calendar_app_missing_dialog)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    public static void viewCalendarEventInCalendarApp(CalendarTask task, Context ctx, boolean isSettings) {
        try {
            // The task id is the provider's event id; a non-numeric id throws here and ends in the
            // same alert as a missing calendar app.
            long calId = Long.valueOf(task.getId());
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calId);

            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);

            // Passing begin and end tells the calendar app which time span of the event to show.
            intent.putExtra("beginTime", task.getStartDate().getTime());
            intent.putExtra("endTime", task.getEndDate().getTime());

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            showCalendarAppMissingAlert(ctx, isSettings);
            Util.sendExceptionToAnalytics(ctx, e);
        }
    }


    public List<Calendar> getCalendars() {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, CAL_PROJECTION, null, null, null);
        List<Calendar> cals = new ArrayList<>();
        try {
            // Each row becomes one Calendar; an exception mid-loop is only logged, so the
            // calendars read before it are still returned.
            while (cursor.moveToNext()) {
                String calID = cursor.getString(0);
                String displayName = cursor.getString(2);
                Calendar item = new Calendar(calID, displayName);

                cals.add(item);
                Log.d(LOG_TAG, "Calendar Id: " + calID + " Display Name: " + displayName);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to get calendars list", e);
        } finally {
            // A null cursor (no calendar provider) was already reported by the catch above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return cals;
    }

    /**
     * Returns a map from calendar id to its events, only for selected calendars that have at least
     * one instance in the window; calendars with none are absent rather than mapped to empty
     * lists.
     */
    public Map<String, List<CalendarTask>> getEvents(int numberOfDays) {
        ContentResolver contentResolver = context.getContentResolver();
        Map<String, List<CalendarTask>> tasks = new HashMap<>();
        java.util.Calendar begin = Util.todayMidnight();

        // With no saved selection, the default empty set makes the loop skip and the result is an
        // empty map.
        Set<String> selectedCalendarIds = prefs.getStringSet("com.du.selected.calendars", new HashSet<String>());

        for (String calId : selectedCalendarIds) {
            Uri.Builder uri = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
            ContentUris.appendId(uri, begin.getTimeInMillis());
            // The window ends numberOfDays whole days after today's midnight: with 3 days and
            // midnight at T it covers T to T + 259200000 ms.
            ContentUris.appendId(uri, begin.getTimeInMillis() + DateUtils.DAY_IN_MILLIS * numberOfDays + DateUtils.HOUR_IN_MILLIS * 0);
            String[] projection = new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.CALENDAR_DISPLAY_NAME, CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.CALENDAR_COLOR};
            Cursor cursor = contentResolver.query(uri.build(), projection, CalendarContract.Instances.CALENDAR_ID + "=?", new String[]{calId + ""}, CalendarContract.Instances.START_DAY + " ASC, " + CalendarContract.Instances.START_MINUTE + " ASC");

            if (cursor.getCount() > 0) {
                List<CalendarTask> allTasks = new ArrayList<>();

                while (cursor.moveToNext()) {
                    CalendarTask task = loadEvent(cursor);
                    allTasks.add(task);
                }

                // After the provider's start-day and start-minute ordering, the list is sorted
                // again with CalendarTask's own ordering, which decides the final order.
                Collections.sort(allTasks);

                tasks.put(calId, allTasks);
            }
            cursor.close();
        }
        return tasks;
    }


}
