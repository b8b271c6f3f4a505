package com.du.android.core;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import com.du.android.core.broadcast.CommonBroadcasts;
import com.du.android.core.model.Calendar;
import com.du.android.core.service.ContactsService;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.util.Constants;
import com.du.android.core.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings screen over the default preferences; the shown calendars are kept in the app
 * preferences under Constants.SELECTED_CALENDARS_KEY. A new theme or language applies on the next
 * start.
 */
public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    private static final String[] SUMMARY_KEYS = new String[]{"theme", "lang", "notifications_ringtone",
            "snooze1", "snooze2", Constants.PREF_ACCOUNT_NAME};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        String[] snoozeValues = getResources().getStringArray(R.array.set_snooze_values);
        String[] snoozeEntries = new String[snoozeValues.length];
        for (int i = 0; i < snoozeValues.length; i++) {
            String[] hm = snoozeValues[i].split(":");
            snoozeEntries[i] = Util.formatSnoozeInt(this, Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]));
        }
        ((ListPreference) findPreference("snooze1")).setEntries(snoozeEntries);
        ((ListPreference) findPreference("snooze2")).setEntries(snoozeEntries);

        List<Calendar> calendars = new CalendarManager(this).getCalendars();
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Calendar calendar : calendars) {
            names.add(calendar.getDisplayName());
            ids.add(calendar.getId());
        }
        MultiSelectListPreference calendarsPref = (MultiSelectListPreference) findPreference(Constants.SELECTED_CALENDARS_KEY);
        calendarsPref.setEntries(names.toArray(new String[0]));
        calendarsPref.setEntryValues(ids.toArray(new String[0]));
        calendarsPref.setValues(DuApplication.getDuPreferences(this)
                .getStringSet(Constants.SELECTED_CALENDARS_KEY, new HashSet<String>()));
        updateCalendarsSummary(calendarsPref);
        calendarsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DuApplication.getDuPreferences(SettingsActivity.this).edit()
                        .putStringSet(Constants.SELECTED_CALENDARS_KEY, (Set<String>) newValue).apply();
                ((MultiSelectListPreference) preference).setValues((Set<String>) newValue);
                updateCalendarsSummary(preference);
                CommonBroadcasts.sendRefreshTaskListLocal(SettingsActivity.this);
                CommonBroadcasts.sendRefreshWidgets(SettingsActivity.this);
                return false;
            }
        });

        findPreference(Constants.PREF_ACCOUNT_NAME).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivityForResult(DuApplication.getCredential(SettingsActivity.this).newChooseAccountIntent(),
                        Constants.REQUEST_ACCOUNT_PICKER);
                return true;
            }
        });

        for (String key : SUMMARY_KEYS) {
            updateSummary(key);
        }
        // Listens from here on: the account picker's result arrives before onResume.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK && data != null
                && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
            getPreferenceManager().getSharedPreferences().edit()
                    .putString(Constants.PREF_ACCOUNT_NAME, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)).apply();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (Constants.PREF_BIRTHDAY_REMINDER_ENABLED.equals(key)) {
            ContactsService.checkServiceState(this);
            if (DuApplication.isBirthdayReminderEnabled(this)) {
                ContactsService.scheduleBirthdaysNow(this);
            }
        } else if (Constants.PREF_ACCOUNT_NAME.equals(key)) {
            StorageFactory.createStorage(this).resetAllSyncIds();
            DuApplication.getCredential(this).a(prefs.getString(key, null));
        }
        updateSummary(key);
    }

    private void updateSummary(String key) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof RingtonePreference) {
            String uri = getPreferenceManager().getSharedPreferences()
                    .getString(key, "content://settings/system/notification_sound");
            Ringtone ringtone = TextUtils.isEmpty(uri) ? null : RingtoneManager.getRingtone(this, Uri.parse(uri));
            preference.setSummary(ringtone == null ? null : ringtone.getTitle(this));
        } else if (Constants.PREF_ACCOUNT_NAME.equals(key)) {
            preference.setSummary(getPreferenceManager().getSharedPreferences().getString(key, null));
        }
    }

    private void updateCalendarsSummary(Preference preference) {
        MultiSelectListPreference calendarsPref = (MultiSelectListPreference) preference;
        List<CharSequence> shown = new ArrayList<>();
        for (int i = 0; i < calendarsPref.getEntryValues().length; i++) {
            if (calendarsPref.getValues().contains(calendarsPref.getEntryValues()[i].toString())) {
                shown.add(calendarsPref.getEntries()[i]);
            }
        }
        preference.setSummary(TextUtils.join(", ", shown));
    }
}
