/*
 * Drives the settings screen as a user would and checks that each choice shows as its summary and
 * changes the app's behaviour. click() opens a preference and, for list preferences, picks an
 * item. The first test shares one SettingsActivity across steps: snooze length, theme, language,
 * vibration, nagging, birthday reminders and sync account. themeIdChoices maps stored theme names
 * to style ids on its own.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.*;
import android.content.Intent;
import android.preference.PreferenceManager;
import com.du.android.core.model.*;
import com.du.android.core.service.ContactsService;
import com.du.android.core.storage.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A negative item only toggles the preference, for checkbox-style entries. Otherwise the list
     * item at that index is clicked and the dialog closed.
     */
    static void click(SettingsActivity s, String key, int item) {
        s.findPreference(key).performClick(s.getPreferenceScreen());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (item >= 0) { d.getListView().performItemClick(null, item, item); d.dismiss(); }
        ShadowLooper.idleMainLooper();
    }

    /** From the list screen's menu: each choice shows as its summary and changes what the app does. */
    @Test
    @Config(qualifiers = "de")
    public void settingsChangeTheApp() throws Exception {
        DuApplication app = (DuApplication) RuntimeEnvironment.getApplication();
        TaskStorage s = StorageFactory.createStorage(app);
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.settingsBtn);
        SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Index 3 of the snooze list is "30 min", index 1 of themes is "Dark", and index 1 of
        // languages is "English".
        click(set, "snooze1", 3);
        click(set, "theme", 1);
        click(set, "lang", 1);
        click(set, "notifications_vibrate", -1);
        click(set, "notifications_nag", -1);
        assertFalse(DuApplication.isNaggingNotificationsEnabled(app));
        assertEquals(List.of("30 min", "Dark", "English"), List.of(set.findPreference("snooze1").getSummary(),
                set.findPreference("theme").getSummary(), set.findPreference("lang").getSummary()));

        Task t = new Task("Call Bob", null, false, s.getTaskList("@default"));
        s.putTasks(t);
        Notificator.sendNotification(app, t, false);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertNull(n.vibrate);
        // The notification's second action uses the snooze length chosen in settings.
        assertEquals("30 min", n.actions[1].title);
        n.actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        long in = s.getTask(t.getId()).getReminder().getTime() - System.currentTimeMillis();
        // A snooze of 30 minutes leaves between 29 and 30 minutes once the test's own run time is
        // subtracted.
        assertTrue(in > 29 * 60000 && in <= 30 * 60000);

        // Restarting the application and then changing orientation must both keep the chosen
        // language.
        app.onCreate();
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        RuntimeEnvironment.setQualifiers("+land");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        TaskListActivity next = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // A newly built activity picks up the dark theme.
        assertEquals(R.style.DuTheme_Dark, (int) shadowOf(next).callGetThemeResId());

        s.saveBirthdays(List.of(new BirthdayTask(new Contact("9", "9", "Ann", new Date()))));
        // Turning birthday reminders off deletes stored birthday tasks. Turning them on starts the
        // contacts service to schedule them again.
        click(set, "birthday_reminder", -1);
        assertTrue(s.getBirthdayTasks().isEmpty());
        click(set, "birthday_reminder", -1);
        assertEquals(ContactsService.ACTION_SCHEDULE_BIRTHDAYS, shadowOf(app).getNextStartedService().getAction());

        click(set, "sync_enabled", -1);
        click(set, "sync_account", -1);
        ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        // Answers the account picker with an account name, which must show as the summary.
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@x.org"));
        assertEquals("me@x.org", set.findPreference("sync_account").getSummary());
    }

    @Test
    public void themeIdChoices() {
        DuApplication app = (DuApplication) RuntimeEnvironment.getApplication();
        // With no stored choice the theme is Material.
        assertEquals(R.style.DuTheme_Material, app.getThemeId());
        String[] names = {"Light", "Dark", "Material", "Other"};
        // An unknown name such as "Other" falls back to the dark theme.
        int[] ids = {R.style.DuTheme_Light, R.style.DuTheme_Dark, R.style.DuTheme_Material, R.style.DuTheme_Dark};
        for (int i = 0; i < 4; i++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", names[i]).commit();
            assertEquals(ids[i], app.getThemeId());
        }
    }
}
