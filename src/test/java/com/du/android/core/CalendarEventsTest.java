/*
 * Runs calendar events through the app on a Robolectric-hosted calendar provider. Calendars and
 * events are inserted and two calendars are chosen in settings. The test then checks which events
 * the task list shows, with their times and colours, the view and create intents, the widget's
 * create button, the fallbacks when no calendar app exists, and the parcel round trip of a
 * CalendarTask. A provider subclass records every cursor it returns, so the end can confirm each
 * one was closed.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.preference.*;
import android.provider.CalendarContract;
import android.view.*;
import com.android.providers.calendar.CalendarProvider;
import com.du.android.core.model.*;
import com.du.android.core.util.Util;
import com.du.android.core.widget.DuListWidgetProvider;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a calendar row and returns its id, which events and the settings preference refer
     * to.
     */
    long calendar(String name, int color) {
        return BirthdaysTest.insert(CalendarContract.Calendars.CONTENT_URI, "calendar_displayName", name, "calendar_color", color);
    }

    void event(long calendar, String title, long start, long end, int allDay) {
        BirthdaysTest.insert(CalendarContract.Events.CONTENT_URI, "calendar_id", calendar, "title", title, "dtstart", start,
                "dtend", end, "allDay", allDay);
    }

    /**
     * Static so the provider instance Robolectric creates can add to it; nothing here clears it.
     */
    static List<Cursor> cursors = new ArrayList<>();

    public static class Provider extends CalendarProvider { // keeps the cursors it hands out
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(c);
            return c;
        }
    }

    /**
     * Reads a row's colour strip, which has to be a ColorDrawable; any other background would
     * throw ClassCastException.
     */
    int color(View list, int row) {
        return ((ColorDrawable) ((ViewGroup) list).getChildAt(row).findViewById(R.id.taskViewColorView).getBackground()).getColor();
    }

    @Test
    public void eventsOfChosenCalendarsAndParcel() {
        Robolectric.setupContentProvider(Provider.class, "com.android.calendar");
        // m is today's local midnight, h an hour and d a day in milliseconds; utc is the UTC
        // midnight two days after the current UTC day, where an all-day event is stored.
        long m = Util.todayMidnight().getTimeInMillis(), h = 3600000, d = 24 * h, utc = (System.currentTimeMillis() / d + 2) * d;
        long work = calendar("Work", 0xffff0000), home = calendar("Home", 0xff0000ff), other = calendar("Other", 0);
        event(work, "Standup", m + 9 * h, m + 9 * h + h / 4, 0); // event id 1, as a sample task's id
        // Old ends yesterday, Far starts after 14 days and Hidden belongs to the calendar left
        // unchosen, so none of the three may be shown.
        event(work, "Old", m - d + 9 * h, m - d + 10 * h, 0);
        event(work, "Far", m + 14 * d + h, m + 14 * d + 2 * h, 0);
        event(home, "Holiday", utc, utc + d, 1);
        event(home, "Dentist", m + 3 * d + 14 * h, m + 3 * d + 15 * h, 0);
        event(other, "Hidden", m + 10 * h, m + 11 * h, 0);

        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MultiSelectListPreference pref = (MultiSelectListPreference) settings.findPreference("com.du.selected.calendars");
        assertEquals("[Work, Home, Other]", Arrays.toString(pref.getEntries()));
        Set<String> chosen = new HashSet<>(Arrays.asList(work + "", home + ""));
        // Calling the listener directly runs its save and summary update without opening the
        // dialog.
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, chosen); // the dialog's OK
        assertEquals(chosen, DuApplication.getDuPreferences(app).getStringSet("com.du.selected.calendars", null));
        assertEquals("Work, Home", pref.getSummary());

        org.robolectric.android.controller.ActivityController<TaskListActivity> c = Robolectric.buildActivity(TaskListActivity.class).setup();
        TaskListActivity activity = c.get();
        ShadowLooper.idleMainLooper();
        View list = activity.findViewById(R.id.taskRecyclerView);
        String rows = BirthdaysTest.rows(list);
        // Overview rows carry the event title followed by its calendar's name.
        assertTrue(rows, rows.contains("|Standup Work ") && rows.contains("|Holiday Home ") && rows.contains("|Dentist Home ")
                && !rows.matches(".*(Old|Far|Hidden).*"));
        activity.onTaskListClick(TaskList.CALENDARS);
        rows = BirthdaysTest.rows(list);
        // Timed rows show start and end in 12-hour form, while the all-day Holiday row contains no
        // colon at all.
        assertTrue(rows, rows.matches("\\|Standup Work .* 9:00 AM - 9:15 AM \\|Holiday Home [^|:]*\\|Dentist Home .* 2:00 PM - 3:00 PM "));
        // Rows 0 and 2 are Standup and Dentist, each taking its calendar's colour.
        assertTrue(color(list, 0) == 0xffff0000 && color(list, 2) == 0xff0000ff);

        activity.onItemClick(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Clicking an event opens the calendar event URI for its id, with the event start passed
        // as beginTime.
        assertEquals("content://com.android.calendar/events/1 " + (m + 9 * h), view.getDataString() + " " + view.getLongExtra("beginTime", 0));
        shadowOf(activity).clickMenuItem(R.id.newEventBtn);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The new-event button sends an edit intent for a new event whose beginTime lies in the
        // future.
        assertEquals(Intent.ACTION_EDIT + " vnd.android.cursor.item/event true", edit.getAction() + " " + edit.getType() + " "
                + (edit.getLongExtra("beginTime", 0) > System.currentTimeMillis()));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.getViewFor(widgets.createWidget(DuListWidgetProvider.class, R.layout.widget_list_layout))
                .findViewById(R.id.widget_event_create_btn).performClick();
        assertEquals(Intent.ACTION_EDIT, shadowOf(app).getNextStartedActivity().getAction());

        // With activity checking on and nothing registered, the edit intent cannot resolve, so the
        // app shows its dialog instead.
        shadowOf(app).checkActivities(true); // no calendar app
        shadowOf(activity).clickMenuItem(R.id.newEventBtn);
        assertEquals(app.getString(R.string.calendar_app_missing_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // getEvents keys events by calendar id as a string; Home's first event is the all-day
        // Holiday.
        CalendarTask holiday = new CalendarManager(app).getEvents(14).get(home + "").get(0);
        Parcel parcel = Parcel.obtain(); // as the widget's items travel
        parcel.writeParcelable(holiday, 0);
        parcel.setDataPosition(0);
        CalendarTask back = parcel.readParcelable(getClass().getClassLoader());
        // End date, title, calendar name, all-day flag and colour must all survive the parcel.
        assertEquals(holiday.getEndDate() + " Holiday Home true " + 0xff0000ff, back.getEndDate() + " " + back.getText() + " "
                + back.getCalendarTitle() + " " + back.isAllDay() + " " + back.getColor());
        assertEquals(holiday, back); // same event id and start
        // A widget item click for an event, with no calendar app present, shows a toast instead of
        // opening the event.
        app.sendBroadcast(new Intent("com.du.andrdoid.more.WIDGET_LIST_ITEM_CLICK").setPackage(app.getPackageName())
                .putExtra("com.du.task.parcel", back));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.calendar_app_missing), ShadowToast.getTextOfLatestToast());
        c.pause(); // its refresh receiver goes
        // More than two queries ran, and every cursor returned was closed, including those of the
        // activity once paused.
        assertTrue(cursors.size() > 2 && cursors.stream().allMatch(Cursor::isClosed));
    }
}
