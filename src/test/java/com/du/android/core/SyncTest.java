package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.du.android.core.model.Task;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.google.b.b.a.a.c;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final PausedExecutorService background = new PausedExecutorService();
    private com.google.b.b.a.a_2 remote;

    @Before
    public void setUp() {
        com.google.b.b.a.a_2.reset();
        ShadowPausedAsyncTask.overrideExecutor(background);
        remote = new com.google.b.b.a.b(null, null, com.google.b.a.b.a.a.b.a.a_2.a(null, null).a("me@example.com")).a();
    }

    private static void click(Activity settings, String key) {
        ListView list = ((android.preference.PreferenceActivity) settings).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == ((android.preference.PreferenceActivity) settings).findPreference(key)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(key);
    }

    private static android.view.Menu menu(Activity a) {
        android.view.Menu m = new org.robolectric.fakes.RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        return m;
    }

    private void finishSync() {
        shadowOf(Looper.getMainLooper()).idle();
        while (background.runAll() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncFromListScreen() throws Exception {
        ActivityController<TaskListActivity> lc = Robolectric.buildActivity(TaskListActivity.class).setup();
        TaskListActivity list = lc.get();
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(sc.get(), "sync_enabled");
        click(sc.get(), "sync_account");
        ShadowActivity.IntentForResult picker = shadowOf(sc.get()).getNextStartedActivityForResult();
        assertEquals(com.du.android.core.util.Constants.REQUEST_ACCOUNT_PICKER, picker.requestCode);
        sc.pause();
        shadowOf(sc.get()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        sc.resume().pause().stop().destroy();
        System.out.println("prefs " + PreferenceManager.getDefaultSharedPreferences(list).getAll());
        System.out.println("cred " + DuApplication.getCredential(list).getSelectedAccountName());

        System.out.println("menu0 " + shadowOf(list).getOptionsMenu());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("menu1 " + shadowOf(list).getOptionsMenu());
        shadowOf(list).clickMenuItem(R.id.syncBtn);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("menu progress " + menu(list).findItem(R.id.syncProgress).isVisible());
        System.out.println("started " + shadowOf(list).getNextStartedActivityForResult());
        finishSync();
        System.out.println("started " + shadowOf(list).getNextStartedActivityForResult());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        for (c l : remote.h().a().e().a()) {
            System.out.println("remote list " + l.b() + " " + l.a());
            List<com.google.b.b.a.a.a_2> ts = remote.i().a(l.a()).e().a();
            if (ts != null) for (com.google.b.b.a.a.a_2 t : ts) System.out.println("  " + t.i() + " " + t.h() + " " + t.b() + " " + t.j().a());
        }
        TaskStorage storage = StorageFactory.createStorage(list);
        for (Task t : storage.getAllTasks()) System.out.println("local " + t.getText() + " " + t.getGoogleTaskId() + " " + t.getModifiedDate());
        System.out.println("last " + DuApplication.getDuPreferences(list).getAll());
        System.out.println("now " + System.currentTimeMillis());
    }
}
