/*
 * Lets the user set, for one app widget, the task list, day range, theme, layout, font sizes,
 * colors, done button and background opacity, then stores them and redraws that widget. onCreate
 * reads the stored settings through getWidgetSettings and fills each control from them. It also
 * keeps listIds and fontSizes so that saveAndFinish can turn the chosen spinner positions back
 * into values. saveAndFinish writes the JSON, runs the provider's onUpdate for this widget id
 * only, and returns RESULT_OK with that id.
 */
package com.du.android.core;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.du.android.core.model.TaskList;
import com.du.android.core.model.WidgetSettings;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.util.Util;
import com.du.android.core.widget.DuListWidgetProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configure activity of the widget. Settings are stored as JSON per widget id; a widget with none
 * stored gets the defaults.
 */
public class WidgetSettingsActivity extends Activity {

    /**
     * SharedPreferences file holding one JSON string per widget, keyed by the widget id written as
     * a decimal string.
     */
    private static final String PREFS_NAME = "com.du.widget.settings";
    /**
     * Parsed whenever a widget id has no stored entry; its list id selects the overview
     * pseudo-list.
     */
    private static final String DEFAULT_SETTINGS = "{\"taskListId\":\"@overview\",\"primaryFontSize\":14,"
            + "\"secondaryFontSize\":12,\"showColors\":true,\"showDoneButton\":true,\"backgroundAlpha\":160}";
    /**
     * Choices of the days spinner, by position: 0 is shown as the "all" entry and every other
     * value as a plural "next x days" label. A stored count not in this array leaves position 0
     * selected.
     */
    private static final int[] DAYS = new int[]{0, 1, 2, 3, 5, 7, 14};
    private static final Gson serializer = new Gson();

    /**
     * Read from the launching intent; if the extra is missing it is INVALID_APPWIDGET_ID, which is
     * then still used as the preference key.
     */
    private int widgetId;
    /**
     * Task list ids in the same order as the list spinner's entries, with the overview at index 0;
     * saveAndFinish indexes it by the spinner position.
     */
    private List<String> listIds = new ArrayList<>();
    /**
     * Labels from the font size resource array; saveAndFinish parses them back with
     * Integer.parseInt, so each entry must be a plain integer string.
     */
    private List<String> fontSizes;

    /**
     * Static and based on the application context, so a widget's settings can be read without this
     * activity running.
     */
    public static WidgetSettings getWidgetSettings(int widgetId) {
        SharedPreferences prefs = DuApplication.getContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return serializer.fromJson(prefs.getString(String.valueOf(widgetId), DEFAULT_SETTINGS), WidgetSettings.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        // Set first so that leaving without pressing OK reports a cancelled configuration to the
        // host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget_settings);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        WidgetSettings ws = getWidgetSettings(widgetId);

        List<TaskList> lists = StorageFactory.createStorage(this).getTaskLists();
        // The overview is inserted in front, so it becomes spinner position 0 and its id becomes
        // listIds index 0.
        lists.add(0, TaskList.OVERVIEW);
        List<String> names = new ArrayList<>();
        for (TaskList list : lists) {
            names.add(list.getName());
            listIds.add(list.getId());
        }
        // A stored list id that no longer exists gives indexOf -1, which Math.max turns into 0,
        // the overview.
        setSpinner(R.id.ws_list, names, Math.max(0, listIds.indexOf(ws.getTaskListId())));

        List<String> days = new ArrayList<>();
        int daysIndex = 0;
        // Builds every label and remembers the stored count's position; for example, a stored
        // count of 5 gives daysIndex 4.
        for (int i = 0; i < DAYS.length; i++) {
            days.add(DAYS[i] == 0 ? getString(R.string.all)
                    : getResources().getQuantityString(R.plurals.next_x_days, DAYS[i], DAYS[i]));
            if (DAYS[i] == ws.getNextDaysCount()) {
                daysIndex = i;
            }
        }
        setSpinner(R.id.ws_days, days, daysIndex);

        // A stored size is matched by its text; for example, 14 selects the position of "14", and
        // a size not in the array falls back to position 0.
        fontSizes = Arrays.asList(getResources().getStringArray(R.array.ws_font_sizes));
        ((Spinner) findViewById(R.id.ws_theme)).setSelection(ws.getTheme() == 0 ? 0 : 1);
        ((Spinner) findViewById(R.id.ws_layout)).setSelection(ws.getLayout() == 0 ? 0 : 1);
        ((Spinner) findViewById(R.id.ws_primary_font)).setSelection(Math.max(0, fontSizes.indexOf(String.valueOf(ws.getPrimaryFontSize()))));
        ((Spinner) findViewById(R.id.ws_secondary_font)).setSelection(Math.max(0, fontSizes.indexOf(String.valueOf(ws.getSecondaryFontSize()))));
        ((CheckBox) findViewById(R.id.ws_colors)).setChecked(ws.isShowColors());
        ((CheckBox) findViewById(R.id.ws_done)).setChecked(ws.isShowDoneButton());
        ((SeekBar) findViewById(R.id.ws_alpha)).setProgress(ws.getBackgroundAlpha());

        findViewById(R.id.ws_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
    }

    /**
     * Fills a spinner with the given strings using the platform's simple item layouts and
     * preselects an index; the theme, layout and font spinners are not filled through here.
     */
    private void setSpinner(int id, List<String> items, int selection) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selection);
    }

    /**
     * Position of the spinner's current selection, used as an index into the same lists that
     * filled that spinner.
     */
    private int selected(int id) {
        return ((Spinner) findViewById(id)).getSelectedItemPosition();
    }

    private void saveAndFinish() {
        WidgetSettings ws = new WidgetSettings();
        // Positions map back through listIds and DAYS, which onCreate built in the same order as
        // the spinners' entries.
        ws.setTaskListId(listIds.get(selected(R.id.ws_list)));
        ws.setNextDaysCount(DAYS[selected(R.id.ws_days)]);
        // Theme and layout store the spinner position itself, matching onCreate, which selects 0
        // for a stored 0 and 1 for anything else.
        ws.setTheme(selected(R.id.ws_theme));
        ws.setLayout(selected(R.id.ws_layout));
        ws.setPrimaryFontSize(Integer.parseInt(fontSizes.get(selected(R.id.ws_primary_font))));
        ws.setSecondaryFontSize(Integer.parseInt(fontSizes.get(selected(R.id.ws_secondary_font))));
        ws.setShowColors(((CheckBox) findViewById(R.id.ws_colors)).isChecked());
        ws.setShowDoneButton(((CheckBox) findViewById(R.id.ws_done)).isChecked());
        ws.setBackgroundAlpha(((SeekBar) findViewById(R.id.ws_alpha)).getProgress());
        // commit writes synchronously, so the JSON is stored before the provider update below
        // runs.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putString(String.valueOf(widgetId), serializer.toJson(ws)).commit();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // A provider instance is created directly so that only this widget id is redrawn, and at
        // once.
        new DuListWidgetProvider().onUpdate(this, appWidgetManager, new int[]{widgetId});
        // The host expects RESULT_OK carrying the widget id in order to keep a newly placed
        // widget.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
