package com.du.android.core;

import android.app.*;
import android.content.*;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.*;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import com.android.providers.contacts.ContactsProvider;
import com.du.android.core.service.ContactsService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.text.SimpleDateFormat;
import java.util.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class J8Scratch {
    ContentResolver cr;
    void row(int id, String name, String mime, String data1, Integer type, int primary) {
        ContentValues v = new ContentValues();
        v.put("contact_id", id); v.put("raw_contact_id", id); v.put("lookup", "lk" + id); v.put("display_name", name);
        v.put("mimetype", mime); v.put("data1", data1); v.put("data2", type); v.put("is_primary", primary);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
    }
    @Test public void j11() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Application app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        Date now = new Date();
        row(1, "Ann", Event.CONTENT_ITEM_TYPE, new SimpleDateFormat("--MM-dd").format(now), Event.TYPE_BIRTHDAY, 0);
        row(1, "Ann", Phone.CONTENT_ITEM_TYPE, "555-1", null, 1);
        row(1, "Ann", Email.CONTENT_ITEM_TYPE, "ann@x.org", null, 0);
        row(2, "Bob", Event.CONTENT_ITEM_TYPE, (Calendar.getInstance().get(Calendar.YEAR) - 30) + new SimpleDateFormat("-MM-dd").format(now), Event.TYPE_BIRTHDAY, 0);
        row(3, "Cid", Event.CONTENT_ITEM_TYPE, "1980-01-05", Event.TYPE_BIRTHDAY, 0);
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) System.out.println("alarm " + new Date(a.triggerAtTime) + " every " + a.interval + " " + shadowOf(a.operation).getSavedIntent());
        Intent start = shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildIntentService(ContactsService.class, start).create().handleIntent();
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) System.out.println("alarm " + new Date(a.triggerAtTime) + " every " + a.interval + " " + shadowOf(a.operation).getSavedIntent());
        System.out.println(app.getSharedPreferences("com.du.birthday.storage", 0).getAll());
        for (Object t : com.du.android.core.storage.StorageFactory.createStorage(app).getUpcomingTasks(null, 0, Integer.MAX_VALUE)) System.out.println("UP " + t + " " + ((com.du.android.core.model.Task) t).getText());
        Activity act = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        StartApp.print(StartApp.find(act.getWindow().getDecorView(), ListView.class), "  ");
        RecyclerView rv = StartApp.find(act.getWindow().getDecorView(), RecyclerView.class);
        StartApp.print(rv, "  ");
        ((TaskListActivity) act).onTaskListClick(com.du.android.core.model.TaskList.BIRTHDAYS);
        StartApp.print(rv, "  B ");
        ((TaskListActivity) act).onItemClick(0);
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " " + d.isShowing());
        d.findViewById(R.id.btn_birthday_text).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        System.out.println(next + " " + next.getExtras());
        Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(inner + " " + inner.getExtras() + Arrays.toString(inner.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        System.out.println("call visible " + d.findViewById(R.id.btn_birthday_call).getVisibility());
        d.findViewById(R.id.btn_birthday_contact).performClick();
        System.out.println("contact: " + shadowOf(act).getNextStartedActivity());
        d.findViewById(R.id.btn_birthday_call).performClick();
        System.out.println("call: " + shadowOf(act).getNextStartedActivity());
    }
}
