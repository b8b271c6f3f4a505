/*
 * Drives the list widget end to end in Robolectric. A stored task, a birthday and a calendar event
 * are set up, the configure screen is run for widget id 7, and the bound widget and the rows from
 * ListWidgetService's factory are checked, tapped and refreshed. The other tests check which
 * layout and background each theme and layout setting picks, and how TaskStorage.getUpcomingTasks
 * limits tasks by days and by count, including at 15:00 local time.
 */
package com.du.android.core.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.*;
import android.widget.*;
import com.android.providers.calendar.CalendarProvider;
import com.du.android.core.*;
import com.du.android.core.model.*;
import com.du.android.core.storage.*;
import com.du.android.core.util.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Application app = RuntimeEnvironment.getApplication();
    TaskStorage storage = StorageFactory.createStorage(app);
    /**
     * today is the start of the current local day in milliseconds; day and hour are durations
     * added to it.
     */
    long day = 86400000L, hour = 3600000L, today = Util.todayMidnight().getTimeInMillis();
    TaskList work = TaskList.create("Work");

    String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Hidden views read as "-", so the expected strings show which fields a row leaves out.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-";
    }

    long insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        // The arguments alternate column name and value; each value is stored as its toString()
        // text, and the id is parsed from the inserted row's URI.
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1].toString());
        return ContentUris.parseId(app.getContentResolver().insert(uri, v));
    }

    long refreshes() {
        ShadowLooper.idleMainLooper();
        // Pending main-thread work runs first. The count covers every refresh broadcast since the
        // last clearBroadcastIntents, which is why it rises from 1 to 2 below.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> Constants.WIDGET_REFRESH_ACTION.equals(i.getAction())).count();
    }

    Intent tap(ListView list, View[] rows, String text) {
        // Clicks each row whose task text starts with the prefix, then returns the activity the
        // clicks started.
        for (int i = 0; i < rows.length; i++) if (text(rows[i], R.id.widged_task_text).startsWith(text)) list.performItemClick(rows[i], i, i);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherAddsConfiguresAndUsesWidget() throws Exception {
        work.setColor(0xff112233);
        storage.putTaskList(work);
        // The task is due at today's midnight, has a 10:00 reminder, an address and a daily
        // repetition, and belongs to the coloured Work list.
        Task call = new Task("Call Bob\nabout the car", new Date(today), false, work);
        call.setReminder(new Date(today + 10 * hour));
        call.setAddress(new Address(Locale.US));
        call.getAddress().setAddressLine(0, "Main St 1");
        call.setRepRule("RRULE:FREQ=DAILY");
        call.setRepStart(call.getDue());
        new TaskManager(app).saveTasks(call);
        java.util.Calendar born = Util.todayMidnight();
        born.add(java.util.Calendar.YEAR, -30);
        // Ann was born exactly 30 years before today, so her birthday falls today.
        storage.saveBirthdays(Arrays.asList(new BirthdayTask(new Contact("9", "k9", "Ann", born.getTime()))));
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        long cal = insert(CalendarContract.Calendars.CONTENT_URI, "calendar_displayName", "Home", "calendar_color", 0xff0000ff);
        // One 15-minute event at 09:00 today, in a calendar that is then selected in the
        // preferences so the widget shows it.
        long event = insert(CalendarContract.Events.CONTENT_URI, "calendar_id", cal, "title", "Standup", "dtstart", today + 9 * hour,
                "dtend", today + 9 * hour + hour / 4, "allDay", 0);
        DuApplication.getDuPreferences(app).edit().putStringSet("com.du.selected.calendars", Collections.singleton(cal + "")).commit();

        ComponentName provider = new ComponentName(app, DuListWidgetProvider.class);
        // 128 is PackageManager.GET_META_DATA. The android.appwidget.provider metadata is advanced
        // to its first start tag so that the configure activity's class can be read from it.
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(provider, 128)
                .loadXmlMetaData(app.getPackageManager(), "android.appwidget.provider");
        while (xml.next() != XmlResourceParser.START_TAG) ;
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        shadowOf(awm).bindAppWidgetId(7, provider);
        Activity a = Robolectric.buildActivity(Class.forName(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"))
                .asSubclass(Activity.class), new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        Spinner lists = a.findViewById(R.id.ws_list), days = a.findViewById(R.id.ws_days);
        String choices = "";
        for (Spinner sp : new Spinner[]{lists, days}) for (int i = 0; i < sp.getCount(); i++) choices += sp.getItemAtPosition(i) + ",";
        // The list spinner offers the overview, the default list and Work; the days spinner starts
        // with All.
        assertEquals("Overview,My tasks,Work,All,Next 1 day,Next 2 days,Next 3 days,Next 5 days,Next 7 days,Next 14 days,", choices);
        // These are pairs of spinner id and position: two days, theme 1, layout 1, primary font at
        // position 3 and secondary font at 0. The JSON below shows these become nextDaysCount 2,
        // 16 and 10.
        int[] picks = {R.id.ws_days, 2, R.id.ws_theme, 1, R.id.ws_layout, 1, R.id.ws_primary_font, 3, R.id.ws_secondary_font, 0};
        for (int i = 0; i < 10; i += 2) ((Spinner) a.findViewById(picks[i])).setSelection(picks[i + 1]);
        ((SeekBar) a.findViewById(R.id.ws_alpha)).setProgress(128);
        a.findViewById(R.id.ws_ok).performClick();
        // Pressing OK ends the activity with RESULT_OK, which is -1, and hands back widget id 7.
        assertEquals("true -1 7", a.isFinishing() + " " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The list spinner was left on its first entry, which is saved as @overview.
        assertEquals("{\"theme\":1,\"taskListId\":\"@overview\",\"layout\":1,\"secondaryFontSize\":10,\"primaryFontSize\":16,\"showColors\":true,"
                + "\"showDoneButton\":true,\"backgroundAlpha\":128,\"nextDaysCount\":2}", new com.google.gson.Gson().toJson(WidgetSettingsActivity.getWidgetSettings(7)));

        View w = shadowOf(awm).getViewFor(7);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) w).getOrientation());
        // Alpha 128 becomes the top byte 0x80, over the light colour f5f5f5.
        assertEquals(0x80f5f5f5, ((ColorDrawable) w.getBackground()).getColor());
        assertEquals(DateFormat.format("EEE dd", new Date()), text(w, R.id.widget_today_day) + " " + text(w, R.id.widget_today_date));
        w.findViewById(R.id.widget_task_create_btn).performClick();
        assertEquals(TaskDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the host's part: rows from ListWidgetService's factory in the widget's list
        Intent service = new Intent(app, ListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        TaskViewsFactory f = (TaskViewsFactory) Robolectric.buildService(ListWidgetService.class, service).create().get().onGetViewFactory(service);
        f.onCreate();
        ListView list = w.findViewById(R.id.widgetListView);
        final View[] rows = new View[f.getCount()];
        String shown = "", date = Util.formatDateShort(new Date(today));
        for (int i = 0; i < rows.length; i++) {
            RemoteViews rv = f.getViewAt(i);
            rv.addFlags(2); // FLAG_WIDGET_IS_COLLECTION_CHILD, as the host's adapter marks rows
            FrameLayout r = new FrameLayout(app);
            // Each RemoteViews is inflated against the widget's list and wrapped in a FrameLayout,
            // so it can serve as a row view.
            r.addView(rv.apply(app, list));
            shown += text(r, R.id.widged_task_text) + "|" + text(r, R.id.widget_task_date_text) + "|" + text(r, R.id.widget_task_time_text) + "|"
                    + text(r, R.id.widget_task_location_text) + "|" + Integer.toHexString(((ColorDrawable) r.findViewById(R.id.widget_task_color).getBackground()).getColor()) + "\n";
            rows[i] = r;
        }
        // The rows come in this order. First is the Work task with its reminder time, address and
        // list colour. Next is Ann's birthday at 11:00 with a colour of 0, then the sample task
        // with no time. Last is the calendar event, although it starts earliest, with its time
        // span and calendar colour.
        assertEquals("Call Bob\nabout the car|" + date + "|10:00 AM|Main St 1|ff112233\nAnn turns 30|" + date + "|11:00 AM|-|0\n"
                + "Swipe me to mark me as done|" + date + "|-|-|ff0ed252\nStandup|" + date + "|9:00 AM - 9:15 AM|-|ff0000ff\n", shown);
        assertEquals(16f, ((TextView) rows[0].findViewById(R.id.widged_task_text)).getTextSize(), 0);
        // The adapter hands back the prepared rows unchanged, so the list's item clicks act on
        // them.
        list.setAdapter(new ArrayAdapter<View>(app, 0, rows) {
            public View getView(int i, View c, ViewGroup p) { return rows[i]; }
        });
        list.layout(0, 0, 500, 900);

        // Tapping a task opens TaskDetailActivity carrying that task; the event opens its calendar
        // event URI; the birthday opens TaskListActivity, which shows the birthday dialog.
        Intent open = tap(list, rows, "Call Bob");
        assertEquals(TaskDetailActivity.class.getName() + call.getId(), open.getComponent().getClassName() + Task.fromIntent(open).getId());
        assertEquals("content://com.android.calendar/events/" + event, tap(list, rows, "Standup").getDataString());
        Activity listScreen = Robolectric.buildActivity(TaskListActivity.class, tap(list, rows, "Ann")).setup().pause().get();
        assertNotNull(listScreen.getFragmentManager().findFragmentByTag("birthdayDialog"));

        Task milk = new Task("Buy milk", new Date(today), false, work);
        shadowOf(app).clearBroadcastIntents();
        // Saving a task sends one refresh broadcast, and the factory shows five rows only after
        // onDataSetChanged; deleting sends a second broadcast and brings the count back to four.
        new TaskManager(app).saveTasks(milk);
        assertEquals(1, refreshes());
        f.onDataSetChanged();
        assertEquals(5, f.getCount());
        new TaskManager(app).deleteTasks(milk);
        assertEquals(2, refreshes());
        f.onDataSetChanged();
        assertEquals(4, f.getCount());

        // Robolectric hands the provider's intent for TaskActionsReceiver back to it too: it leaves after the taps
        rows[0].findViewById(R.id.widget_task_btn_container).performClick();
        // Rows 0 and 2 hold the repeating Work task and the sample task.
        rows[2].findViewById(R.id.widget_task_btn_container).performClick();
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers())
            if (r.broadcastReceiver instanceof DuListWidgetProvider) app.unregisterReceiver(r.broadcastReceiver);
        ShadowLooper.idleMainLooper();
        Task moved = storage.getTask(call.getId());
        // Completing the daily task moves it to tomorrow and leaves it not done, while the sample
        // task, stored with id 1, becomes done.
        assertEquals("false Tomorrow true", moved.isDone() + " " + moved.taskGroup() + " " + storage.getTask("1").isDone());
    }

    @Test
    public void layoutsAndBackground() {
        WidgetSettings ws = new WidgetSettings();
        int[] layouts = {R.layout.widget_list_layout, R.layout.widget_list_layout2, R.layout.widget_list_layout2,
                R.layout.widget_list_layout_light, R.layout.widget_list_layout2_light, R.layout.widget_list_layout2_light};
        for (int i = 0; i < 6; i++) {
            // The theme i/3*5 is 0 three times and then 5, and the layout i%3*3/2 steps through 0,
            // 1 and 3, so layouts 1 and 3 share the second file and theme 5 picks the light files.
            ws.setTheme(i / 3 * 5);
            ws.setLayout(i % 3 * 3 / 2);
            ws.setBackgroundAlpha(i * 40);
            assertEquals(layouts[i], ws.getLayoutReference());
            // The alpha i*40 fills the top byte. Theme 5 adds f5f5f5 below it, while theme 0
            // leaves the colour black; for example, i = 4 gives 160 << 24 | 0xf5f5f5.
            assertEquals(i < 3 ? i * 40 << 24 : i * 40 << 24 | 0xf5f5f5, ws.getBgColor());
        }
    }

    String texts(String list, int days, int limit) {
        String s = "";
        for (Task t : storage.getUpcomingTasks(list, days, limit)) s += t.getText() + ",";
        return s;
    }

    @Test
    public void upcomingTasksDayAndCountLimits() {
        storage.putTaskList(work);
        String[] names = {"Old", "Now", "Next", "Soon", "Some day"};
        // Old is due yesterday, Now today, Next tomorrow and Soon the day after, while Some day
        // has no due date; Gone is done.
        for (int i = 0; i < 5; i++) storage.putTasks(new Task(names[i], i < 4 ? new Date(today + (i - 1) * day) : null, false, work));
        storage.putTasks(new Task("Gone", new Date(today), true, work));
        String w = work.getId(), sample = "Swipe me to mark me as done,";
        // One day keeps overdue and today's tasks, and two days add tomorrow's. A value of 0 drops
        // the day limit and takes in undated tasks, a limit of 3 cuts the list, and the done task
        // never appears.
        assertEquals("Old,Now,", texts(w, 1, 50));
        assertEquals("Old,Now,Next,", texts(w, 2, 50));
        assertEquals("Old,Now,Next,Soon,Some day,", texts(w, 0, 50));
        assertEquals("Old,Now,Next,", texts(w, 0, 3));
        // For the overview, or a null list, the sample task from the default list joins in; with a
        // limit of 3 it takes third place, ahead of Next.
        assertEquals("Old,Now," + sample, texts("@overview", 1, 50));
        assertEquals("Old,Now," + sample, texts(null, 0, 3));
    }

    @Test // in the afternoon too, the last day ends at midnight
    public void upcomingDayLimitInTheAfternoon() {
        TimeZone zone = TimeZone.getDefault();
        int utc = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // The offset makes the local hour 15 whatever the UTC hour. At 10 UTC, (15 - 10 + 36) % 24
        // - 12 is 5, which gives GMT+05:00; the result always lies between -12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utc + 36) % 24 - 12))); // 15:00 here
        try {
            storage.putTaskList(work);
            long midnight = Util.todayMidnight().getTimeInMillis();
            storage.putTasks(new Task("Now", new Date(midnight), false, work), new Task("Morning", new Date(midnight + 6 * hour), false, work));
            // Morning at 06:00 is earlier than the current 15:00 yet is still excluded with one
            // day, so the cutoff is counted from midnight, not from the current time.
            assertEquals("Now,", texts(work.getId(), 1, 50));
        } finally {
            // The default zone is restored so that other tests keep their own.
            TimeZone.setDefault(zone);
        }
    }
}
