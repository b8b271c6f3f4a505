package com.du.android.core.view;

import android.app.Activity;
import android.app.FragmentManager;

import com.doomonafireball.betterpickers.calendardatepicker.b;

/**
 * Shows the date picker dialog under the tag "DatePickerDialog" and hands the chosen date to the
 * callback. monthOfYear is zero-based like Calendar.MONTH.
 */
public class DatePickerAdapter implements b.OnDateSetListener {

    public interface DatePickerCallback {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    private final FragmentManager fragmentManager;
    private final DatePickerCallback callback;

    public DatePickerAdapter(Activity activity, FragmentManager fragmentManager, DatePickerCallback callback) {
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    public void show(int year, int monthOfYear, int dayOfMonth) {
        b.newInstance(this, year, monthOfYear, dayOfMonth).show(fragmentManager, "DatePickerDialog");
    }

    @Override
    public void onDateSet(b dialog, int year, int monthOfYear, int dayOfMonth) {
        callback.onDateSet(year, monthOfYear, dayOfMonth);
    }
}
