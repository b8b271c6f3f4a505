// Stand-in for betterpickers' RadialTimePickerDialog: a DialogFragment over the framework's TimePickerDialog.
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

public class l extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListener {
        void onTimeSet(l dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;

    public static l newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        l dialog = new l();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putIntArray("time", new int[]{hourOfDay, minute});
        args.putBoolean("is24", is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] time = getArguments().getIntArray("time");
        // Shows the framework time picker rather than betterpickers' own radial clock face.
        return new TimePickerDialog(getActivity(), this, time[0], time[1], getArguments().getBoolean("is24"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeSet(this, hourOfDay, minute);
        }
    }
}
