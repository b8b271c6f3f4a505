package com.du.android.core;

import android.app.*;
import android.content.*;
import android.preference.*;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import com.android.providers.calendar.CalendarProvider;
import com.du.android.core.model.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class J8Scratch2 {
    ContentResolver cr;
    long cal(String name, int color) {
        ContentValues v = new ContentValues(); v.put("calendar_displayName", name); v.put("calendar_color", color); v.put("account_name", "me"); v.put("ownerAccount", "me");
        return android.content.ContentUris.parseId(cr.insert(CalendarContract.Calendars.CONTENT_URI, v));
    }
    void ev(long cal, String title, long start, long end, int allDay) {
        ContentValues v = new ContentValues(); v.put("calendar_id", cal); v.put("title", title); v.put("dtstart", start); v.put("dtend", end); v.put("allDay", allDay);
        cr.insert(CalendarContract.Events.CONTENT_URI, v);
    }
    @Test public void j12() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Application app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        long m = com.du.android.core.util.Util.todayMidnight().getTimeInMillis(), h = 3600000, d = 24 * h;
        long work = cal("Work", 0xffff0000), home = cal("Home", 0xff0000ff), other = cal("Other", 0xff00ff00);
        ev(work, "Standup", m + 9 * h, m + 9 * h + h / 4, 0);
        ev(work, "Old", m - d + 9 * h, m - d + 10 * h, 0);
        ev(work, "Far", m + 20 * d, m + 20 * d + h, 0);
        long utc = (System.currentTimeMillis() / d + 1) * d;
        ev(home, "Holiday", utc, utc + d, 1);
        ev(home, "Dentist", m + 3 * d + 14 * h, m + 3 * d + 15 * h, 0);
        ev(other, "Hidden", m + 10 * h, m + 11 * h, 0);
        PreferenceActivity set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MultiSelectListPreference p = (MultiSelectListPreference) set.findPreference("com.du.selected.calendars");
        System.out.println(Arrays.toString(p.getEntries()) + Arrays.toString(p.getEntryValues()));
        p.getOnPreferenceChangeListener().onPreferenceChange(p, new HashSet<>(Arrays.asList(work + "", home + "")));
        System.out.println("summary " + p.getSummary() + " " + DuApplication.getDuPreferences(app).getAll());
        TaskListActivity act = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = StartApp.find(act.getWindow().getDecorView(), RecyclerView.class);
        StartApp.print(rv, "  ");
        act.onTaskListClick(TaskList.CALENDARS);
        StartApp.print(rv, "  C ");
        for (int i = 0; i < rv.getChildCount(); i++) System.out.println(Integer.toHexString(((android.graphics.drawable.ColorDrawable) rv.getChildAt(i).findViewById(R.id.taskViewColorView).getBackground()).getColor()));
        act.onItemClick(0);
        Intent i = shadowOf(act).getNextStartedActivity();
        System.out.println(i + " " + i.getExtras());
        shadowOf(act).clickMenuItem(R.id.newEventBtn);
        i = shadowOf(act).getNextStartedActivity();
        System.out.println(i + " " + i.getExtras());
        shadowOf(app).checkActivities(true);
        shadowOf(act).clickMenuItem(R.id.newEventBtn);
        System.out.println("dialog " + ShadowDialog.getLatestDialog());

    }
}
