/*
 * Provides the settings screen for the two preferences DuExtension reads, "extension_limit" and
 * "extension_tasklist". onPostCreate loads the XML layout and then fills both list preferences in
 * code. The day-limit choices are a fixed map, and the task-list choices come from TaskStorage
 * with the overview list placed first. Each preference's summary is then tied to its current value
 * through SummaryUpdateListener.
 */
package com.du.android.core.dashclock;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.du.android.core.R;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class ExtensionSettingsActivity extends PreferenceActivity {

    /**
     * One static listener instance is shared by every bound preference; it keeps no per-preference
     * state.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener =
            new SummaryUpdateListener();

    /**
     * Calling the listener once with the stored value (or "" if unset) fills the summary as soon
     * as the screen opens, not only after the first change.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(
                        preference.getKey(), ""));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Returning false rejects every fragment name, so only the single preference screen built
        // below is shown.
        return false;
    }

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.pref_extension);

        Resources resources = this.getResources();
        // A linked map keeps insertion order, so the entries and entry-values arrays line up by
        // index; index 1, for example, pairs the value "1" with the "next 1 day" label.
        Map<String, String> values = Maps.newLinkedHashMap();
        values.put("0", getString(R.string.all));
        values.put("1", resources.getQuantityString(R.plurals.next_x_days, 1, 1));
        values.put("2", resources.getQuantityString(R.plurals.next_x_days, 2, 2));
        values.put("3", resources.getQuantityString(R.plurals.next_x_days, 3, 3));
        values.put("5", resources.getQuantityString(R.plurals.next_x_days, 5, 5));
        values.put("7", resources.getQuantityString(R.plurals.next_x_days, 7, 7));
        values.put("14", resources.getQuantityString(R.plurals.next_x_days, 14, 14));

        ListPreference lp = (ListPreference) findPreference("extension_limit");
        lp.setEntries(values.values().toArray(new String[0]));
        lp.setEntryValues(values.keySet().toArray(new String[0]));

        TaskStorage storage = StorageFactory.createStorage(this);
        List<TaskList> taskLists = storage.getTaskLists();
        // Inserts into the list returned by storage; TaskList.OVERVIEW is also DuExtension's
        // default, so the default choice always appears first.
        taskLists.add(0, TaskList.OVERVIEW);

        lp = (ListPreference) findPreference("extension_tasklist");
        // Labels and ids come from two transforms over the same list in the same order, so label i
        // and id i describe the same task list.
        lp.setEntries(FluentIterable.from(taskLists).transform(new Function<TaskList, String>() {
            @Override
            public String apply(TaskList taskList) {
                return taskList.getName();
            }
        }).toArray(String.class));

        lp.setEntryValues(FluentIterable.from(taskLists).transform(new Function<TaskList, String>() {
            @Override
            public String apply(TaskList taskList) {
                return taskList.getId();
            }
        }).toArray(String.class));

        // This must follow the entry setup, because the summary is looked up with findIndexOfValue
        // against these arrays.
        bindPreferenceSummaryToValue(findPreference("extension_limit"));
        bindPreferenceSummaryToValue(findPreference("extension_tasklist"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(R.drawable.ic_launcher);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Setup runs here, after onCreate has configured the action bar.
        super.onPostCreate(savedInstanceState);
        setupSimplePreferencesScreen();
    }
}
