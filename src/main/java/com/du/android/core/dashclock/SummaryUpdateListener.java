/*
 * Sets a preference's summary to a readable form of its new value. List preferences show the
 * matching entry label, ringtone preferences show the ringtone's title, and every other preference
 * shows the raw string. It always returns true, so the change is also saved.
 */
package com.du.android.core.dashclock;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;

final class SummaryUpdateListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // The value is converted with toString, so the caller must pass a non-null value.
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // For a value not in the entry values the index is -1 and the summary is cleared; with
            // the day list, "7" maps to index 5.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

        } else if (preference instanceof RingtonePreference) {
            // An empty ringtone value leaves the existing summary untouched.
            if (!TextUtils.isEmpty(stringValue)) {
                Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(),
                        Uri.parse(stringValue));

                if (ringtone == null) {
                    preference.setSummary(null);
                } else {
                    String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);
                }
            }

        } else {
            preference.setSummary(stringValue);
        }
        return true;
    }
}
