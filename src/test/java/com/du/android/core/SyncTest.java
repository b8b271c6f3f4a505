/*
 * Drives task synchronisation end to end under Robolectric. The list and settings screens start
 * syncs, a paused executor holds background work until finish() runs it, and local storage is then
 * compared with the remote side read through gt. setUp calls the static reset on the gt class and
 * clears SyncTasksAsyncTask.syncInProgress, so no state carries over from an earlier test. Helpers
 * encode both sides as comparable string sets and find or change one task by its text. Most tests
 * therefore follow the same pattern: local edits, remote edits, one sync, then a set comparison.
 */
package com.du.android.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Constants;
import com.google.b.b.a.a.a_2;
import com.google.b.b.a.a.c;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    static final String ME = "me@example.com";
    /**
     * setUp routes every AsyncTask here, so background work runs only when a test calls runAll().
     * This lets tests look at the screen while a sync is still queued.
     */
    final PausedExecutorService bg = new PausedExecutorService();
    Context app;
    com.google.b.b.a.a_2 gt;
    TaskStorage storage;
    TaskManager tm;

    @Before
    public void setUp() {
        // Both statics outlive a single test, so they are reset before each one.
        com.google.b.b.a.a_2.reset();
        SyncTasksAsyncTask.syncInProgress = false;
        ShadowPausedAsyncTask.overrideExecutor(bg);
        app = RuntimeEnvironment.getApplication();
        gt = new com.google.b.b.a.b(null, null, com.google.b.a.b.a.a.b.a.a_2.a(app, null).a(ME)).a();
        storage = StorageFactory.createStorage(app);
        tm = new TaskManager(app);
    }

    void finish() throws Exception {
        // Alternates between draining the main looper and running queued background tasks until a
        // pass runs nothing. A task's result is posted back to the main thread, and that can queue
        // more work. The short sleep keeps later edits from sharing a millisecond with the times
        // this sync wrote.
        do shadowOf(Looper.getMainLooper()).idle(); while (bg.runAll() > 0);
        Thread.sleep(5);
    }

    void sync(TaskListActivity a) throws Exception {
        SyncTasksAsyncTask.run(a, null);
        finish();
    }

    /**
     * Enables sync for account ME in the preferences and on the credential, then opens the list
     * screen. The sync that start-up queues is run to completion before the activity is returned,
     * which firstPushAndImport relies on.
     */
    TaskListActivity signedIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync_enabled", true)
                .putString("sync_account", ME).apply();
        DuApplication.getCredential(app).a(ME);
        TaskListActivity a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        finish();
        return a;
    }

    /**
     * Clicks the preference's ListView row, found by identity with findPreference, so the
     * preference's own click handling runs.
     */
    static void click(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == settings.findPreference(key)) list.performItemClick(null, i, i);
    }

    /**
     * Inflates the options menu into a fresh RoboMenu and runs the prepare step, so visibility
     * reflects the activity's state at the moment of the call.
     */
    static boolean shown(Activity a, int item) {
        Menu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        return m.findItem(item).isVisible();
    }

    /**
     * Encodes local state as list names plus "list/text" entries, with "+" added for done tasks; a
     * done task x in Work becomes "Work/x+". The TreeSet makes comparison with remote()
     * independent of order.
     */
    Set<String> local() {
        Set<String> s = new TreeSet<>();
        for (TaskList l : storage.getTaskLists()) s.add(l.getName());
        for (Task t : storage.getAllTasks()) s.add(t.getTaskList().getName() + "/" + t.getText() + (t.isDone() ? "+" : ""));
        return s;
    }

    /**
     * Builds the same encoding from the remote side and marks a task "+" when its status string is
     * "completed". A list whose task list comes back null contributes only its name.
     */
    Set<String> remote() throws Exception {
        Set<String> s = new TreeSet<>();
        for (c l : gt.h().a().e().a()) {
            s.add(l.b());
            List<a_2> ts = gt.i().a(l.a()).e().a();
            if (ts != null) for (a_2 t : ts) s.add(l.b() + "/" + t.i() + ("completed".equals(t.h()) ? "+" : ""));
        }
        return s;
    }

    Task task(String text) {
        for (Task t : storage.getAllTasks()) if (text.equals(t.getText())) return t;
        return null;
    }

    /**
     * Finds the remote counterpart of a local task by matching its stored google task id inside
     * the list with the task list's google id. get() throws if nothing matches.
     */
    a_2 remoteTask(String text) throws Exception {
        Task t = task(text);
        return gt.i().a(t.getTaskList().getGoogleId()).e().a().stream().filter(r -> r.b().equals(t.getGoogleTaskId())).findFirst().get();
    }

    void remoteUpdate(String text, a_2 change) throws Exception {
        Task t = task(text);
        gt.i().a(t.getTaskList().getGoogleId(), t.getGoogleTaskId(), change).e();
        // The sleep gives this remote change a time different from any local save that follows.
        Thread.sleep(5);
    }

    @Test
    public void syncFromListScreen() throws Exception {
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Enabling sync and then clicking the account preference must launch the account picker,
        // whose result is delivered by hand below.
        click(sc.get(), "sync_enabled");
        click(sc.get(), "sync_account");
        IntentForResult picker = shadowOf(sc.get()).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_ACCOUNT_PICKER, picker.requestCode);
        // The settings screen is paused before the result arrives and resumed afterwards, matching
        // the lifecycle around a picker activity.
        sc.pause();
        shadowOf(sc.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ME));
        sc.resume().pause();
        assertEquals(ME, DuApplication.getCredential(app).getSelectedAccountName());

        shadowOf(list).clickMenuItem(R.id.syncBtn);
        // Before finish() runs the queued task, the menu shows the progress item in place of the
        // sync button.
        assertTrue(shown(list, R.id.syncProgress));
        assertFalse(shown(list, R.id.syncBtn));
        finish();
        assertFalse(shown(list, R.id.syncProgress));
        assertEquals(app.getString(R.string.sync_complete), ShadowToast.getTextOfLatestToast());
        // The done sample task must appear remotely with "+", so completion reaches the remote
        // side.
        assertTrue(remote().contains("My tasks/" + app.getString(R.string.swipe_me_to_delete) + "+"));
        assertEquals(local(), remote());
        assertTrue(DuApplication.getDuPreferences(app).getLong("lastSyncTime", 0) > 0);

        // Choosing a different account must clear every stored google id on tasks and on lists.
        sc.resume();
        click(sc.get(), "sync_account");
        sc.pause();
        shadowOf(sc.get()).receiveResult(shadowOf(sc.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "other@example.com"));
        assertEquals("other@example.com", DuApplication.getCredential(app).getSelectedAccountName());
        for (Task t : storage.getAllTasks()) assertNull(t.getGoogleTaskId());
        for (TaskList l : storage.getTaskLists()) assertNull(l.getGoogleId());
    }

    @Test
    public void runsWhenDueAndNeverTwice() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync_account", ME).apply();
        DuApplication.getCredential(app).a(ME);
        // Without the sync_enabled flag, run queues nothing.
        SyncTasksAsyncTask.run(Robolectric.buildActivity(TaskListActivity.class).setup().get(), null);
        assertFalse(bg.hasQueuedTasks());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync_enabled", true).apply();
        // A last sync one minute ago is too recent for the start-up check to queue work; two hours
        // ago (7200000 ms) is old enough.
        DuApplication.getDuPreferences(app).edit().putLong("lastSyncTime", System.currentTimeMillis() - 60000).apply();
        Robolectric.buildActivity(TaskListActivity.class).setup();
        assertFalse(bg.hasQueuedTasks());
        DuApplication.getDuPreferences(app).edit().putLong("lastSyncTime", System.currentTimeMillis() - 7200000).apply();
        TaskListActivity a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        SyncTasksAsyncTask.run(a, null);
        // Exactly one task runs: start-up queued it because two hours had passed, and the explicit
        // run while it was pending added nothing.
        assertEquals(1, bg.runAll());
        finish();
        assertEquals(local(), remote());
    }

    @Test
    public void firstPushAndImport() throws Exception {
        TaskList work = TaskList.create("Work");
        storage.putTaskList(work);
        tm.saveTasks(new Task("w1", null, false, work));
        TaskListActivity a = signedIn();
        // The local default list must store the id returned through gt for "@default".
        assertEquals(gt.h().b("@default").e().a(), storage.getTaskList("@default").getGoogleId());
        assertTrue(remote().containsAll(asList("My tasks", "Work", "Work/w1")));
        assertEquals(local(), remote());

        // The list Home with task h1, plus task r1 in the default list, are created only on the
        // remote side, and one sync must import them.
        c home = gt.h().a(new c().b("Home")).e();
        gt.i().a(home.a(), new a_2().setTitle("h1")).e();
        gt.i().a("@default", new a_2().setTitle("r1")).e();
        sync(a);
        assertTrue(local().containsAll(asList("Home", "Home/h1", "My tasks/r1")));
        assertEquals(local(), remote());
    }

    @Test
    public void newerSideWinsAndRemoteCompletion() throws Exception {
        TaskList def = storage.getTaskList("@default");
        tm.saveTasks(new Task("a", null, false, def), new Task("b", null, false, def), new Task("c", null, false, def));
        TaskListActivity a = signedIn();
        // Order of edits: b changes remotely and then locally, so local wins; a changes locally
        // and then remotely, so remote wins; c is completed only remotely, so it must arrive as
        // done locally.
        remoteUpdate("b", remoteTask("b").setTitle("b remote"));
        Task t = task("a");
        t.setText("a local");
        tm.saveTasks(t);
        Thread.sleep(5);
        t = task("b");
        t.setText("b local");
        tm.saveTasks(t);
        Thread.sleep(5);
        remoteUpdate("a local", remoteTask("a local").setTitle("a remote"));
        remoteUpdate("c", remoteTask("c").setStatus("completed"));
        sync(a);
        assertTrue(local().containsAll(asList("My tasks/a remote", "My tasks/b local", "My tasks/c+")));
        assertEquals(local(), remote());
    }

    @Test
    public void movesAndDeletesBothWays() throws Exception {
        TaskList def = storage.getTaskList("@default"), work = TaskList.create("Work"), old = TaskList.create("Old"),
                home = TaskList.create("Home");
        for (TaskList l : asList(work, old, home)) storage.putTaskList(l);
        tm.saveTasks(new Task("x", null, false, def), new Task("y", null, false, def), new Task("z", null, false, def));
        TaskListActivity a = signedIn();
        // Local changes: x moves to Work, y is deleted and Old is deleted. Remote changes: z is
        // deleted, and so is Home, which is selected on the screen.
        Task x = task("x");
        x.setTaskList(storage.getTaskList(work.getId()));
        tm.saveTasks(x);
        tm.deleteTasks(task("y"));
        gt.i().a("@default", task("z").getGoogleTaskId()).e();
        tm.deleteTaskList(old);
        a.onTaskListClick(storage.getTaskList(home.getId()));
        gt.h().a(storage.getTaskList(home.getId()).getGoogleId()).e();
        sync(a);
        assertTrue(remote().contains("Work/x"));
        assertFalse(remote().contains("My tasks/x") || remote().contains("My tasks/y") || remote().contains("Old"));
        assertFalse(local().contains("My tasks/z") || local().contains("Home"));
        // Because the selected Home list vanished during the sync, the screen falls back to the
        // overview.
        assertEquals(TaskList.OVERVIEW, a.selectedList);
        assertEquals(local(), remote());
    }

    @Test
    public void failedSyncKeepsPeriodAndRetriesAfterAuthorisation() throws Exception {
        TaskListActivity a = signedIn();
        long last = DuApplication.getDuPreferences(app).getLong("lastSyncTime", 0);
        tm.saveTasks(new Task("n", null, false, storage.getTaskList("@default")));
        // Clearing the account name on the credential makes the sync fail and request
        // authorisation instead.
        DuApplication.getCredential(app).a(null);
        shadowOf(a).clickMenuItem(R.id.syncBtn);
        finish();
        IntentForResult auth = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_AUTHORIZATION, auth.requestCode);
        // A failed sync leaves lastSyncTime and the task's google id unchanged, so the sync period
        // is not restarted.
        assertEquals(last, DuApplication.getDuPreferences(app).getLong("lastSyncTime", 0));
        assertNull(task("n").getGoogleTaskId());
        assertFalse(shown(a, R.id.syncProgress));
        DuApplication.getCredential(app).a(ME);
        // Returning RESULT_OK from the authorisation request starts the sync again; it pushes n
        // and advances lastSyncTime.
        shadowOf(a).receiveResult(auth.intent, Activity.RESULT_OK, new Intent());
        finish();
        assertTrue(remote().contains("My tasks/n"));
        assertTrue(DuApplication.getDuPreferences(app).getLong("lastSyncTime", 0) > last);
    }
}
