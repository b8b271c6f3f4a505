/*
 * Edits a task's recurrence in a dialog and hands the result to the task detail screen.
 * onCreateDialog inflates the layout, wires the interval, end-mode, weekday and frequency rows,
 * loads the task's rule from the arguments, then builds an AlertDialog whose OK button passes rep
 * to the TaskDetailFragment stored under "fragment_ref". Every click handler mutates the one
 * shared rep and mirrors it in the activated state of its rows. The nested NumberSelectorDialog
 * picks a number from 1 to a maximum for the interval and repeat-count handlers and reports it
 * through a listener.
 */
package com.du.android.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.du.android.core.RepetitionDialogFragment.NumberSelectorDialog.NumberSelectorDialogListener;
import com.du.android.core.model.Repetition;
import com.du.android.core.model.Task;
import com.du.android.core.util.Util;
import com.du.android.core.view.DatePickerAdapter;
import com.du.android.core.view.DatePickerAdapter.DatePickerCallback;
import com.google.ical.values.Frequency;
import com.google.ical.values.Weekday;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepetitionDialogFragment extends DialogFragment implements OnClickListener, DatePickerCallback {

	private static final String LOG_TAG = null;
	/**
	 * Default rule kept when the task is not repeatable: weekly, every 1 week, no end, on Sunday.
	 */
	Repetition rep = new Repetition(Frequency.WEEKLY, new Date()).withInterval(1).forForever().addWeekDay("SU");

	private View countView;

	private View foreverView;

	private Map<Frequency, View> freqViews;

	private View intervalView;

	private View untilView;
	private List<View> weekDayViews;
	private GridLayout weekDaysTable;
	private View rootView;

	private void changeViewsForFreq(Frequency freq) {
		boolean isWeekly = freq == Frequency.WEEKLY;
		// The weekday grid only applies to weekly rules, so it is removed from layout for every
		// other frequency.
		weekDaysTable.setVisibility(isWeekly ? View.VISIBLE : View.GONE);

		// invalidate week day selection in case of another frequency than
		// weekly
		if (!isWeekly)
			for (View v : weekDayViews)
				v.setActivated(false);
	}

	private void checkPositiveButton() {
		// getDialog() is null while onCreateDialog is still running, so the call from loadRep does
		// nothing; onResume repeats the check once the dialog exists.
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// A weekly rule with no weekday selected cannot be confirmed, so OK stays disabled
			// until a day is toggled on.
			if (rep.getWeekDays().size() == 0 && rep.getFreq() == Frequency.WEEKLY) {
				b.setEnabled(false);
			} else {
				b.setEnabled(true);
			}
		}
	}

	private Frequency getFreq(View freqView) {
		// Each frequency row's tag must be a Frequency constant name, or valueOf throws
		// IllegalArgumentException.
		String freq = (String) freqView.getTag();
		return Frequency.valueOf(freq);
	}

	private String getIntervalText(int interval) {
		// Builds a plurals resource name from the frequency, e.g. WEEKLY gives "interval_weekly";
		// getQuantityString(id, 3, 3) then picks the plural form for 3 and formats 3 into it. Each
		// selectable frequency needs such a resource.
		String r = "interval_" + rep.getFreq().toString().toLowerCase();
		int id = getResources().getIdentifier(r, "plurals", getActivity().getPackageName());
		return getResources().getQuantityString(id, interval, interval);
	}

	private List<Pair<String, Integer>> getWeekDaysList() {
		Calendar cal = Calendar.getInstance();

		// The pairs map RRULE weekday codes to label string ids; onCreateDialog assigns them to
		// grid cells by index, so this order is the display order.
		boolean isSundayFirst = cal.getFirstDayOfWeek() == Calendar.SUNDAY;
		// set day order so sunday is first if on sundayFirst system
		List<Pair<String, Integer>> days = Arrays.asList(Pair.create("SU", R.string.sun),
				Pair.create("MO", R.string.mon), Pair.create("TU", R.string.tue), Pair.create("WE", R.string.wed),
				Pair.create("TH", R.string.thu), Pair.create("FR", R.string.fri), Pair.create("SA", R.string.sat));
		if (!isSundayFirst) {
			// Rotating by -1 moves SU from the front to the end, giving MO, TU, WE, TH, FR, SA,
			// SU.
			Collections.rotate(days, -1);
		}
		return days;
	}

	/**
	 * Needs the views built by onCreateDialog, because every step below updates them.
	 */
	private void loadRep(Task task) {
		if (task.isRepeatable()) {
			rep = Repetition.fromRRule(task.getRepRule(), task.getRepStart());

		}
		updateIntervalTxt(rep.getInterval());
		updateCountTxt(rep.getCount());
		updateUntilTxt(rep.getUntil());
		foreverView.setActivated(rep.isForever());
		List<Weekday> days = rep.getWeekDays();
		if (days != null && days.size() > 0) {
			for (Weekday day : days) {
				for (View v : weekDayViews) {
					// Rows are tagged with two-letter codes and compared with each Weekday's
					// string form.
					if (v.getTag().equals(day.toString()))
						v.setActivated(true);
				}
			}
		}
		// Run last so the frequency rows, weekday grid, interval text and OK button match the
		// loaded frequency.
		onFreqChange(rep.getFreq());
	}

	private void logRule() {
		Log.d(LOG_TAG, "Current RRULE " + rep.toRRule());
	}

	static RepetitionDialogFragment newInstance() {
		return new RepetitionDialogFragment();
	}

	private void onInteval(View v) {
		NumberSelectorDialogListener listener = new NumberSelectorDialogListener() {

			@Override
			public void onDialogPositiveClick(int pick) {
				rep.withInterval(pick);
				updateIntervalTxt(pick);
			}
		};
		// The picker opens on the current interval and allows 1 to 99; rep changes only when the
		// picker reports a value.
		NumberSelectorDialog.newInstance(Repetition.getFrequencyName(rep.getFreq(), getActivity()), rep.getInterval(),
				99, listener).show(getFragmentManager(), "numberSelector");
	}

	private void onRepeatForNTimes(View v) {
		// The count row is marked right away, but rep switches to a count only once the picker
		// reports a number.
		countView.setActivated(true);
		untilView.setActivated(false);
		foreverView.setActivated(false);
		NumberSelectorDialogListener listener = new NumberSelectorDialogListener() {

			@Override
			public void onDialogPositiveClick(int pick) {
				rep.withCount(pick);
				updateCountTxt(pick);
			}
		};
		String freqStrInPlural = getResources().getString(R.string.eventsToRepeat);

		// Opens on the current count, or on 5 when no count is set, with a range of 1 to 730.
		NumberSelectorDialog.newInstance(freqStrInPlural, rep.getCount() > 0 ? rep.getCount() : 5, 730, listener)
				.show(getFragmentManager(), "numberSelector");
	}

	private void onRepeatForever(View v) {
		foreverView.setActivated(true);
		untilView.setActivated(false);
		countView.setActivated(false);
		rep.forForever();
	}

	private void onRepeatUntil(View v) {
		untilView.setActivated(true);
		foreverView.setActivated(false);
		countView.setActivated(false);
		// Switching to an end date starts at today when none is set, so rep already ends today
		// before the user picks a date in onDateSet.
		Date until = rep.getUntil() == null ? new Date() : rep.getUntil();
		rep.withUntil(until);
		Calendar cal = Calendar.getInstance();
		cal.setTime(rep.getUntil());
		new DatePickerAdapter(getActivity(), getFragmentManager(), this).show(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	private void onWeekDaySelect(View v) {
		// Toggles the row and adds or removes its weekday code in rep, then rechecks whether OK
		// may be enabled.
		boolean activated = !v.isActivated();
		v.setActivated(activated);
		String weekdayStr = (String) v.getTag();
		if (activated) {
			rep.addWeekDay(weekdayStr);
		} else {
			rep.removeWeekDay(weekdayStr);
		}
		checkPositiveButton();
	}

	final void updateCountTxt(int count) {
		// A count of 0 or less shows the picker's default of 5 times without activating the row.
		if (count > 0) {
			countView.setActivated(true);
			((TextView) countView.findViewById(R.id.RepForTimesTxt)).setText(getResources().getQuantityString(
					R.plurals.times, count, count));
		} else {
			((TextView) countView.findViewById(R.id.RepForTimesTxt)).setText(getResources().getQuantityString(
					R.plurals.times, 5, 5));
		}
	}

	final void updateIntervalTxt(int interval) {
		// An interval of 0 leaves the existing text and row state unchanged.
		if (interval != 0) {
			intervalView.setActivated(true);
			((TextView) intervalView.findViewById(R.id.RepEveryWeekTxt)).setText(getIntervalText(interval));
		}
	}

	private void updateUntilTxt(Date until) {
		// With no end date the row shows today's date but stays inactive.
		if (until != null) {
			untilView.setActivated(true);
		} else {
			until = new Date();
			untilView.setActivated(false);
		}
		((TextView) untilView.findViewById(R.id.RepUntilTxt)).setText(getResources().getString(R.string.untilDate,
				Util.formatDate(getActivity(), until)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.RepEveryWeekBtn) {
			onInteval(view);
		} else if (id == R.id.RepForeverBtn) {
			onRepeatForever(view);
		} else if (id == R.id.RepForTimesBtn) {
			onRepeatForNTimes(view);
		} else if (id == R.id.RepUntilBtn) {
			onRepeatUntil(view);
		} else {
			// Only the weekday rows reach this branch, because the frequency rows have their own
			// listener.
			onWeekDaySelect(view);
		}
		logRule();
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_repetition, null);

		intervalView = rootView.findViewById(R.id.RepEveryWeekBtn);
		intervalView.setActivated(true);
		intervalView.setOnClickListener(this);

		foreverView = rootView.findViewById(R.id.RepForeverBtn);
		// Interval and "forever" start active to match the default rule; loadRep then adjusts them
		// to the loaded one.
		foreverView.setActivated(true);
		foreverView.setOnClickListener(this);

		countView = rootView.findViewById(R.id.RepForTimesBtn);
		countView.setOnClickListener(this);

		untilView = rootView.findViewById(R.id.RepUntilBtn);
		untilView.setOnClickListener(this);


		View interContainerView = rootView.findViewById(R.id.repContainer);
		weekDayViews = new ArrayList<>();

		List<Pair<String, Integer>> pairs = getWeekDaysList();
		weekDaysTable = ((GridLayout) interContainerView.findViewById(R.id.weekDaysTable));
		// Cell i gets the label and code of pairs.get(i), so the grid must have no more than seven
		// children.
		for (int i = 0; i < weekDaysTable.getChildCount(); i++) {
			View row = weekDaysTable.getChildAt(i);
			ViewGroup cell = (ViewGroup) row;
			TextView day = (TextView) cell.getChildAt(0);
			// set tag for current view
			row.setTag(pairs.get(i).first);
			day.setText(pairs.get(i).second);
			row.setOnClickListener(this);
			weekDayViews.add(row);
		}

		freqViews = new HashMap<>();
		ViewGroup freqContainer = (ViewGroup) rootView.findViewById(R.id.repetitionFreqContainer);
		for (int i = 0; i < freqContainer.getChildCount(); i++) {
			final View row = freqContainer.getChildAt(i);
			final Frequency freq = getFreq(row);
			freqViews.put(freq, row);

			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onFreqChange(freq);
				}

			});
		}


		Bundle arguments = getArguments();
		// Arguments must hold the task parcel and a fragment reference saved under "fragment_ref".
		Task task = arguments.getParcelable("com.du.task.parcel");
		loadRep(task);
		Date start = task.getDue() == null ? new Date() : task.getDue();
		// Applied after loadRep, so the start from the stored rule is replaced by the due date, or
		// now when there is none.
		rep.withStart(start);
		final TaskDetailFragment fragment = (TaskDetailFragment) getFragmentManager().getFragment(getArguments(),
				"fragment_ref");
		builder.setView(rootView)
		// Set the dialog title
		.setTitle(R.string.repetition)
				// Add action buttons
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Passes the same Repetition object this dialog has been editing.
						fragment.onRepetition(rep);
						getDialog().cancel();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						RepetitionDialogFragment.this.getDialog().cancel();
					}
				});
		return builder.create();
	}

	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the end date is local midnight of the chosen day;
		// monthOfYear is 0-based like Calendar.MONTH.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		rep.withUntil(c.getTime());
		updateUntilTxt(c.getTime());
	}

	protected void onFreqChange(Frequency freq) {
		for (View v : freqViews.values()) {
			v.setActivated(false);
		}

		// Every frequency a rule can carry needs a row here, or the lookup returns null.
		View v = freqViews.get(freq);
		v.setActivated(true);
		rep.withFreq(freq);
		changeViewsForFreq(freq);
		updateIntervalTxt(rep.getInterval());
		logRule();
		checkPositiveButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Buttons exist once the dialog is shown, so this is the first call that can enable or
		// disable OK.
		checkPositiveButton();
	}

	public static class NumberSelectorDialog extends DialogFragment {

		/**
		 * Held in a field, not in the arguments: it refers to the fragment that opened the picker,
		 * which can't be serialized with the saved state. A picker restored without it reports
		 * nothing.
		 */
		public interface NumberSelectorDialogListener {
			void onDialogPositiveClick(int pick);
		}

		NumberSelectorDialogListener listener;
		NumberPicker picker;

		/**
		 * Title, maximum and initial value go into the arguments; the listener goes into a field.
		 */
		public static NumberSelectorDialog newInstance(String freqStrInPlural, int selected, int max,
				NumberSelectorDialogListener listener) {
			NumberSelectorDialog d = new NumberSelectorDialog();
			Bundle b = new Bundle();
			b.putString("title", freqStrInPlural);
			b.putInt("max", max);
			b.putInt("selected", selected);
			d.listener = listener;
			d.setArguments(b);
			return d;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (this.listener != null)
				this.listener.onDialogPositiveClick(picker.getValue());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			int max = getArguments().getInt("max");
			int selected = getArguments().getInt("selected");
			View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_number_selector, null);
			picker = (NumberPicker) root.findViewById(R.id.numberPicker1);

			picker.setMaxValue(max);
			// The lowest selectable value is always 1.
			picker.setMinValue(1);
			picker.setValue(selected);
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setView(root)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (listener != null)
						listener.onDialogPositiveClick(picker.getValue());
				}
			})
			.create();
			// Taps outside do not close the picker; it closes through OK, back or dismissal.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// A picker closed because its screen was destroyed reports nothing.
			if (this.listener != null && isAdded())
				this.listener.onDialogPositiveClick(picker.getValue());
		}
	}

}
