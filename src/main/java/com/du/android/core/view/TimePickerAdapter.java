/*
 * Opens the dialog built by l.newInstance with a start time and a 24-hour flag, and passes the
 * hour and minute it reports on to the callback without the dialog argument.
 */
package com.du.android.core.view;

import android.app.Activity;
import android.app.FragmentManager;

import com.doomonafireball.betterpickers.radialtimepicker.l;

/**
 * Shows the time picker dialog under the tag "TimePickerDialog" and hands the chosen time to the
 * callback.
 */
public class TimePickerAdapter implements l.OnTimeSetListener {

    public interface TimePickerCallback {
        void onTimeSet(int hourOfDay, int minute);
    }

    private final FragmentManager fragmentManager;
    private final TimePickerCallback callback;

    public TimePickerAdapter(Activity activity, FragmentManager fragmentManager, TimePickerCallback callback) {
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    public void show(int hourOfDay, int minute, boolean use24Hours) {
        // The tag lets the fragment manager find this dialog again.
        l.newInstance(this, hourOfDay, minute, use24Hours).show(fragmentManager, "TimePickerDialog");
    }

    @Override
    public void onTimeSet(l dialog, int hourOfDay, int minute) {
        callback.onTimeSet(hourOfDay, minute);
    }
}
