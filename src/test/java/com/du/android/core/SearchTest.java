/*
 * Checks task search. An ACTION_SEARCH intent resolves to SearchTasksActivity, which shows its
 * fragment and logs the query. TaskStorage.findTasks is expected to merge active tasks, events
 * from selected calendars, and birthdays, matching text or note regardless of case and returning
 * them in a fixed order.
 */
package com.du.android.core;

import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.provider.CalendarContract;
import android.widget.TextView;
import com.android.providers.calendar.CalendarProvider;
import com.du.android.core.model.*;
import com.du.android.core.storage.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The search intent opens the search screen, which shows its fragment and logs the query. */
    @Test
    public void searchIntentOpensSearchScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()).putExtra(SearchManager.QUERY, "milk");
        assertEquals(SearchTasksActivity.class.getName(), app.getPackageManager().resolveActivity(search, 0).activityInfo.name);
        SearchTasksActivity a = Robolectric.buildActivity(SearchTasksActivity.class, search).setup().get();
        TextView shown = (TextView) a.getFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Search results", shown.getText().toString());
        // The query is appended to the log text with no space.
        assertEquals("Searching formilk", ShadowLog.getLogsForTag("SearchTasksActivity").get(0).msg);
    }

    /** Active tasks, calendar events and birthdays match by text or note, ignoring case, in order. */
    @Test
    public void findTasksByTextOrNote() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the calendar provider under the authority CalendarContract's URIs use, so the
        // inserts below reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        ContentResolver cr = app.getContentResolver();
        ContentValues v = new ContentValues();
        v.put("calendar_displayName", "Home");
        // The last path segment of the inserted URI is the new calendar's id.
        String cal = cr.insert(CalendarContract.Calendars.CONTENT_URI, v).getLastPathSegment();
        v = new ContentValues();
        v.put("calendar_id", cal);
        v.put("title", "Milk run");
        v.put("dtstart", System.currentTimeMillis() + 3600000);
        v.put("dtend", System.currentTimeMillis() + 7200000);
        cr.insert(CalendarContract.Events.CONTENT_URI, v);
        // Selects the new calendar so its events take part in the search.
        DuApplication.getDuPreferences(app).edit().putStringSet("com.du.selected.calendars", Set.of(cal)).commit();
        TaskStorage s = StorageFactory.createStorage(app);
        TaskList home = s.getTaskList("@default");
        // "late" is due nine days out. "soon" matches only through its note. The done task and
        // "Bread" must not appear.
        Task late = new Task("Buy MILK", new Date(System.currentTimeMillis() + 9 * 86400000L), false, home);
        Task soon = new Task("Shop", new Date(), false, home);
        soon.setNote("oat milk");
        s.putTasks(late, soon, new Task("milk old", null, true, home), new Task("Bread", null, false, home));
        s.saveBirthdays(List.of(new BirthdayTask(new Contact("9", "9", "Milka", new Date(0)))));
        List<String> found = new ArrayList<>();
        for (Task t : s.findTasks("mIlK")) found.add(t.getText());
        // The birthday comes first. Only its prefix is checked, because the rest depends on the
        // contact's age today.
        assertTrue(found.remove(0).startsWith("Milka turns"));
        // The remaining matches are expected in time order: the task due now, the event one hour
        // out, and the task nine days out.
        assertEquals(List.of("Shop", "Milk run", "Buy MILK"), found);
    }
}
