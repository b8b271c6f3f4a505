package com.du.android.core.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.du.android.core.R;
import com.du.android.core.TaskManager;
import com.du.android.core.WidgetSettingsActivity;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.model.WidgetSettings;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskStorage storage = StorageFactory.createStorage(app);

    @Test
    public void launcherAddsConfiguresAndUsesWidget() throws Exception {
        TaskList work = TaskList.create("Work");
        work.setColor(0xff112233);
        storage.putTaskList(work);
        Task call = new Task("Call Bob", Util.todayMidnight().getTime(), false, work);
        call.setRepRule("FREQ=DAILY");
        call.setRepStart(call.getDue());
        new TaskManager(app).saveTasks(call, new Task("Later", null, false, work));

        ComponentName provider = new ComponentName(app, DuListWidgetProvider.class);
        ActivityInfo info = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlResourceParser.START_TAG) ;
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        System.out.println("configure=" + configure);

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager launcher = shadowOf(awm);
        launcher.bindAppWidgetId(7, provider);
        Activity a = Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        Spinner lists = a.findViewById(R.id.ws_list);
        for (int i = 0; i < lists.getCount(); i++) System.out.println("list " + lists.getItemAtPosition(i));
        Spinner days = a.findViewById(R.id.ws_days);
        for (int i = 0; i < days.getCount(); i++) System.out.println("days " + days.getItemAtPosition(i));
        lists.setSelection(2);
        days.setSelection(4);
        ((Spinner) a.findViewById(R.id.ws_theme)).setSelection(1);
        ((Spinner) a.findViewById(R.id.ws_layout)).setSelection(1);
        ((Spinner) a.findViewById(R.id.ws_primary_font)).setSelection(3);
        ((Spinner) a.findViewById(R.id.ws_secondary_font)).setSelection(0);
        ((CheckBox) a.findViewById(R.id.ws_done)).setChecked(false);
        ((SeekBar) a.findViewById(R.id.ws_alpha)).setProgress(128);
        a.findViewById(R.id.ws_ok).performClick();
        System.out.println("result " + shadowOf(a).getResultCode() + " " + a.isFinishing());
        WidgetSettings ws = WidgetSettingsActivity.getWidgetSettings(7);
        System.out.println(new com.google.gson.Gson().toJson(ws));

        View v = launcher.getViewFor(7);
        System.out.println("view " + v + " bg " + ((ColorDrawable) v.findViewById(R.id.widget_container).getBackground()).getColor());
        System.out.println(((TextView) v.findViewById(R.id.widget_today_day)).getText() + " " + ((TextView) v.findViewById(R.id.widget_today_date)).getText());

        android.widget.ListView lv = v.findViewById(R.id.widgetListView);
        System.out.println("adapter " + lv.getAdapter() + " tag " + lv.getTag());
        v.findViewById(R.id.widget_task_create_btn).performClick();
        System.out.println("started " + shadowOf(app).getNextStartedActivity());
        v.findViewById(R.id.widget_event_create_btn).performClick();
        System.out.println("started " + shadowOf(app).getNextStartedActivity());
        Intent adapter = new Intent(app, ListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        TaskViewsFactory f = (TaskViewsFactory) Robolectric.buildService(ListWidgetService.class, adapter).create().get().onGetViewFactory(adapter);
        f.onCreate();
        System.out.println("count " + f.getCount());
        final View[] rows = new View[f.getCount()];
        for (int i = 0; i < f.getCount(); i++) {
            RemoteViews rv = f.getViewAt(i);
            rv.addFlags(2);
            FrameLayout fr = new FrameLayout(app);
            fr.addView(rv.apply(app, fr));
            rows[i] = fr;
            System.out.println(((TextView) fr.findViewById(R.id.widged_task_text)).getText() + " | " + ((TextView) fr.findViewById(R.id.widget_task_date_text)).getText()
               + " vis " + fr.findViewById(R.id.widget_task_done_btn).getVisibility());
        }
        lv.setAdapter(new android.widget.BaseAdapter() {
            public int getCount() { return rows.length; }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View c, android.view.ViewGroup p) { return rows[i]; }
        });
        lv.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 500, 800);
        System.out.println("children " + lv.getChildCount());
        lv.performItemClick(rows[0], 0, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent st = shadowOf(app).getNextStartedActivity();
        System.out.println("started " + st + " " + st.getExtras());
        rows[0].findViewById(R.id.widget_task_btn_container).performClick();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof DuListWidgetProvider) app.unregisterReceiver(w.broadcastReceiver);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Task t = storage.getTask(call.getId());
        System.out.println("done? " + t.isDone() + " " + t.getDue());
    }
    static class RemoteViewsFactoryHolder { static Object f; }
}
