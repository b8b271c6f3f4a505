/*
 * Exercises birthdays end to end on a Robolectric-hosted contacts provider. Contact rows with
 * birthday events are inserted, and the daily scheduling service is run with the intent of the
 * alarm it registered. The resulting birthday tasks are then checked in the task list, the detail
 * dialog, a reminder notification and the settings switch. Other tests check the date window
 * ContactsManager applies and the formats FlexibleDateParser accepts. All dates are built relative
 * to today, so the tests hold on any day they run.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.preference.*;
import android.provider.ContactsContract.CommonDataKinds.*;
import android.provider.ContactsContract.Data;
import android.view.*;
import android.widget.TextView;
import com.android.providers.contacts.ContactsProvider;
import com.du.android.core.broadcast.ReminderReceiver;
import com.du.android.core.model.*;
import com.du.android.core.service.ContactsService;
import com.du.android.core.storage.*;
import com.du.android.core.util.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.Calendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BirthdaysTest {
    Application app = RuntimeEnvironment.getApplication();
    Calendar now = Calendar.getInstance();
    /**
     * y lies 28 years back, so each inserted birthday makes its contact turn 28; t is today's day
     * of the year and serves as the base offset for birthday().
     */
    int y = now.get(Calendar.YEAR) - 28, t = now.get(Calendar.DAY_OF_YEAR); // y has this year's leap days

    @Before
    public void setUp() {
        // Registers a fresh contacts provider under the contacts authority for each test, so rows
        // inserted through the content resolver land in it.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        DuApplication.systemLocale = null; // as in a new process; other tests' language choices stay in this static
    }

    static long insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        // Arguments alternate column name and value, and every value is stored as its string form;
        // an odd count would throw at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1].toString());
        // Returns the id the provider gives the new row, parsed from the returned URI.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v));
    }

    /**
     * Each contact uses its id as both contact id and raw contact id, with lookup key "lk" + id;
     * data2 is always the birthday type, and is_primary marks the preferred phone or email.
     */
    void row(int id, String name, String mime, String data, int primary) {
        insert(Data.CONTENT_URI, "contact_id", id, "raw_contact_id", id, "lookup", "lk" + id, "display_name", name,
                "mimetype", mime, "data1", data, "data2", Event.TYPE_BIRTHDAY, "is_primary", primary);
    }

    void birthday(int id, String name, int day, String format) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // For example, day t + 40 rolls over into a later month, or into the next year when t is
        // late in the year.
        c.set(y, 0, day); // lenient: the day of the year
        row(id, name, Event.CONTENT_ITEM_TYPE, new SimpleDateFormat(format, Locale.US).format(c.getTime()), 0);
    }

    Intent alarm() { // daily at 00:05
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService("alarm")).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Matches only the scheduling action repeating once a day and firing 300 seconds after
            // today's midnight; returns null when no such alarm is registered, which the test uses
            // to see the reminder switched off.
            if (ContactsService.ACTION_SCHEDULE_BIRTHDAYS.equals(i.getAction()) && a.interval == AlarmManager.INTERVAL_DAY
                    && (a.triggerAtTime - Util.todayMidnight().getTimeInMillis()) / 1000 == 300) return i;
        }
        return null;
    }

    static String rows(View list) {
        // Measuring at a fixed width of 720 and laying out makes the list's rows exist as child
        // views before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 720, list.getMeasuredHeight());
        StringBuilder s = new StringBuilder();
        // Each child row adds "|" followed by its visible texts, each with a trailing space,
        // giving strings such as "|Ann turns 28 ...".
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) texts(((ViewGroup) list).getChildAt(i), s.append("|"));
        return s.toString();
    }

    static void texts(View v, StringBuilder s) {
        // Only visible TextViews contribute, and the recursion walks every nested group.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) s.append(((TextView) v).getText()).append(" ");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
    }

    @Test
    public void birthdaysFromContacts() {
        TaskStorage storage = StorageFactory.createStorage(app);
        // Contact 9 has no contact row; its stored task lets the first run show what happens to
        // existing tasks when the scan finds nobody.
        storage.saveBirthdays(Arrays.asList(new BirthdayTask(new Contact("9", "lk9", "Old", new Date()))));
        // Cid's birthday is 40 days ahead, so the first scan finds no upcoming birthday.
        birthday(13, "Cid", t + 40, "dd/MM/yyyy");
        // Starts the service with the intent carried by the registered daily alarm.
        Robolectric.buildIntentService(ContactsService.class, alarm()).create().handleIntent();
        assertEquals("Old turns 0", storage.getBirthdayTasks().get(0).getText()); // none found: kept
        // Ann has a full date, a primary phone and a non-primary email; Bob's date has no year, so
        // it parses to 1970 and his age below is the current year (y + 28) minus 1970.
        birthday(5, "Ann", t, "yyyy-MM-dd");
        row(5, "Ann", Phone.CONTENT_ITEM_TYPE, "555-1", 1);
        row(5, "Ann", Email.CONTENT_ITEM_TYPE, "ann@x.org", 0);
        birthday(12, "Bob", t, "--MM-dd");
        Robolectric.buildIntentService(ContactsService.class, alarm()).create().handleIntent();
        String bob = "Bob turns " + (y + 28 - 1970);
        org.robolectric.android.controller.ActivityController<TaskListActivity> c = Robolectric.buildActivity(TaskListActivity.class).setup();
        TaskListActivity activity = c.get();
        ShadowLooper.idleMainLooper();
        View list = activity.findViewById(R.id.taskRecyclerView);
        assertTrue(rows(list).contains("|Ann turns 28 ") && rows(list).contains("|" + bob)); // overview
        activity.onTaskListClick(TaskList.BIRTHDAYS);
        // The birthdays list also shows a time on each row, 11:00 AM here, and Ann's row comes
        // before Bob's.
        assertTrue(rows(list), rows(list).matches("\\|Ann turns 28 .* 11:00 AM \\|" + bob + " .*"));

        // Opening Ann's row shows the birthday dialog; its text button starts an intent whose
        // EXTRA_INTENT carries her email and primary phone.
        activity.onItemClick(0);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_birthday_text).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[ann@x.org] 555-1", Arrays.toString(send.getStringArrayExtra(Intent.EXTRA_EMAIL)) + " " + send.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        // Registers an activity that resolves the contact's view URI, so the contact button has
        // something to start.
        ResolveInfo contacts = new ResolveInfo();
        contacts.activityInfo = new ActivityInfo();
        contacts.activityInfo.packageName = contacts.activityInfo.name = "contacts";
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/contacts/5"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(open, contacts); // a contacts app
        dialog.findViewById(R.id.btn_birthday_contact).performClick();
        assertEquals(open.getData(), shadowOf(activity).getNextStartedActivity().getData());
        dialog.dismiss();
        // Bob has no phone row, so his dialog hides the call button.
        activity.onItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_birthday_call).getVisibility());

        // Sends the reminder for the smallest birthday task in the tasks' natural order, which the
        // assertion expects to be Ann; the notification then carries call, send wishes and done
        // actions.
        app.sendBroadcast(new Intent(app, ReminderReceiver.class).putExtra("com.du.task.parcel", Collections.min(storage.getBirthdayTasks())));
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications().get(0);
        assertEquals("Ann turns 28 Call Send wishes Done", n.extras.get(Notification.EXTRA_TITLE) + " " + n.actions[0].title
                + " " + n.actions[1].title + " " + n.actions[2].title);

        CheckBoxPreference reminder = (CheckBoxPreference) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findPreference("birthday_reminder");
        // Clears recorded broadcasts so the check below sees only what switching the reminder off
        // sends.
        shadowOf(app).clearBroadcastIntents();
        reminder.setChecked(false);
        ShadowLooper.idleMainLooper();
        // Turning the reminder off cancels the daily alarm, deletes the stored birthday tasks and
        // empties the shown list.
        assertTrue(alarm() == null && storage.getBirthdayTasks().isEmpty() && rows(list).isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().toString().contains("WIDGET_REFRESH"));
        // Turning it back on registers the alarm again and starts the scheduling service straight
        // away.
        reminder.setChecked(true);
        assertNotNull(alarm());
        assertEquals(ContactsService.ACTION_SCHEDULE_BIRTHDAYS, shadowOf(app).getNextStartedService().getAction());
        c.pause(); // its refresh receiver goes
    }

    /**
     * Returns the sorted names of contacts with a birthday within the given number of days; a
     * contact with a primary phone also gets that phone and its primary email appended.
     */
    String found(int days) {
        TreeSet<String> names = new TreeSet<>();
        for (Contact c : new ContactsManager(app).getContactsWithUpcomingBirthdays(days)) {
            names.add(c.getName() + (c.getPrimaryPhone() == null ? "" : " " + c.getPrimaryPhone() + " " + c.getPrimaryEmail()));
        }
        return names.toString();
    }

    @Test
    public void windowAsWrittenAndPrimaryDetails() {
        // With a window of 2, only Start (today) and End (today + 2) match, so the window includes
        // both ends; Before is yesterday and After is three days ahead.
        birthday(21, "Before", t - 1, "yyyy-MM-dd");
        birthday(22, "Start", t, "MMMMM d, yyyy");
        row(22, "Start", Phone.CONTENT_ITEM_TYPE, "555-1", 0);
        row(22, "Start", Phone.CONTENT_ITEM_TYPE, "555-2", 1);
        row(22, "Start", Email.CONTENT_ITEM_TYPE, "s@x.org", 0);
        birthday(23, "End", t + 2, "MM/dd/yyyy");
        birthday(24, "After", t + 3, "dd-MM-yyyy");
        // NewYear has a yearless 1 January date.
        row(25, "NewYear", Event.CONTENT_ITEM_TYPE, "--01-01", 0);
        assertEquals("[End, Start 555-2 s@x.org]", found(2)); // also when the end lies in the new year
        assertTrue(found(400).contains("Before, End, NewYear")); // days before today come in the next year
        Calendar other = Calendar.getInstance(); // today's month and day in a year of the other leap kind
        // Takes y - 1 when y is divisible by four, else the nearest earlier multiple of four, so
        // the chosen year is of the other leap kind; for example 1997 gives 1996 and 1996 gives
        // 1995.
        other.set(Calendar.YEAR, y % 4 == 0 ? y - 1 : y - y % 4);
        row(26, "OtherLeap", Event.CONTENT_ITEM_TYPE, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(other.getTime()), 0);
        // Setting a non-leap year on 29 February rolls the lenient calendar over to 1 March, so
        // the month changes and that row cannot match today.
        boolean noSuchDay = other.get(Calendar.MONTH) != now.get(Calendar.MONTH); // 29 February
        assertEquals(noSuchDay ? "[Start 555-2 s@x.org]" : "[OtherLeap, Start 555-2 s@x.org]", found(0));
    }

    @Test
    public void dateFormats() {
        FlexibleDateParser parser = new FlexibleDateParser(Arrays.asList("yyyy-MM-dd", "MMMMM d, yyyy", "dd/MM/yyyy",
                "dd-MM-yyyy", "MM/dd/yyyy", "--MM-dd"), TimeZone.getDefault(), app);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        String s = "";
        // Traces: 12/25/2001 fails the dd/MM and dd-MM formats and then matches MM/dd; 2001-02-30
        // matches no format; empty and null both give null.
        for (String date : new String[]{"03/04/2001", "12/25/2001", "May 6, 1990", "--03-14", "2001-02-30", "", null}) {
            s += (parser.parseDate(date) == null ? "null" : iso.format(parser.parseDate(date))) + " ";
        }
        assertEquals("2001-04-03 2001-12-25 1990-05-06 1970-03-14 null null null ", s); // dd/MM first; strict
    }
}
