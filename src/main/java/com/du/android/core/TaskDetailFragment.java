/*
 * Shows one task in editable views and writes each edit into a private copy held in the task
 * field. onCreateView inflates the layout, wires one shared click dispatcher and several text
 * watchers, and fills the list spinner from TaskStorage with CREATE_NEW at the end. It then calls
 * setTask, which copies the task and binds it to the views. The date, time, repetition and
 * location choices come back through onDateSet, onTimeSet, onRepetition and onLocationSet, which
 * change the copy and refresh the labels. Deleting and saving reach the host activity through
 * Callbacks; onResume may show TaskActionsDialog, whose done and snooze buttons end in onTaskSave.
 */
package com.du.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.doomonafireball.betterpickers.radialtimepicker.l;
import com.du.android.core.TaskListDialog.TaskListDialogCallback;
import com.du.android.core.broadcast.CommonBroadcasts;
import com.du.android.core.model.Repetition;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.TextWatcherAdapter;
import com.du.android.core.util.Util;
import com.du.android.core.view.DatePickerAdapter;
import com.du.android.core.view.DatePickerAdapter.DatePickerCallback;
import com.du.android.core.view.TimePickerAdapter;
import com.du.android.core.view.TimePickerAdapter.TimePickerCallback;
import com.google.common.base.Strings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Shows and edits a single task.
 */
public class TaskDetailFragment extends Fragment implements OnItemSelectedListener,
        DatePickerCallback, TimePickerCallback {

    /**
     * Key under which showRepetitionDialog stores a reference to this fragment in the dialog's
     * arguments through FragmentManager.putFragment, so the dialog can look the fragment up again
     * with getFragment.
     */
    static final String FRAGMENT_REF = "fragment_ref";
    private static final String LOG_TAG = "TaskDetailFragment";
    /**
     * Tag of the TaskActionsDialog; showTaskActionsDialog looks it up first so a dialog that is
     * already registered is not shown a second time.
     */
    private static final String TASK_ACTION_DAILOG = "taskActionDailog";
    // a +task+ which this fragment displays.
    Task task;
    private CheckBox checkBoxDone;
    /**
     * Each remove button is enabled and disabled by a BtnTextWatcher on its matching button, so it
     * is usable only while that button shows a value.
     */
    private ImageButton taskDueBtnRemove;
    private ImageButton taskReminderBtnRemove;
    private ImageButton taskRepetitionBtnRemove;
    private ImageButton taskLocationBtnRemove;
    /**
     * These buttons show the task's current values as text; empty text stands for an unset value,
     * which is what the remove-button watchers test.
     */
    private Button taskDueBtn;
    private Button taskReminderBtn;
    private Button taskRepetitionBtn;
    private Button taskLocationBtn;
    EditText textView;
    EditText noteView;
    Spinner listSelectSpinner;
    /**
     * Created in onCreate, before onCreateView reads the task lists from it; also receives lists
     * made through the CREATE_NEW entry.
     */
    TaskStorage taskStorage;
    /**
     * Used only by deleteTask.
     */
    private TaskManager taskManager;
    /**
     * Set to the host activity in onAttach and replaced by dummyCallbacks in onDetach, so callback
     * calls made after detaching go nowhere.
     */
    private Callbacks callbacks;
    /**
     * A single watcher shared by the text and note fields; bindTaskToView removes it and adds it
     * again around its own text changes.
     */
    private TaskTextWatcher textWatcher;

    /**
     * Simple interface for fragment to communicate to its containing activity.
     */
    public static interface Callbacks {

        /**
         * Called when task were deleted
         */
        void onTaskDeleted(Task task, TaskDetailFragment fragment);

        /**
         * Called when changes in the fragment needs to be persisted
         */
        void onTaskSave(Task task, TaskDetailFragment fragmentCreator);

    };

    /**
     * A callback implementation which does nothing.
     */
    private static Callbacks dummyCallbacks = new Callbacks() {

        @Override
        public void onTaskDeleted(Task task, TaskDetailFragment fragmentCreator) {
        }

        @Override
        public void onTaskSave(Task task, TaskDetailFragment fragmentCreator) {
        }

    };

    /**
     * Copies the text and note fields into the task.
     */
    public static class TaskTextWatcher implements TextWatcher {
        /**
         * Read on every text change; its task field is null after deleteTask or onDetach.
         */
        final TaskDetailFragment fragment;

        public TaskTextWatcher(TaskDetailFragment creator) {
            this.fragment = creator;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are copied whenever either one changes, so the task holds the current
            // contents of both views after any keystroke.
            try {
                fragment.task.setText(fragment.textView.getText().toString());
                fragment.task.setNote(fragment.noteView.getText().toString());
            } catch (Exception e) {
                // task may be null; ignore
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Enables the remove button only while the watched button has text.
     */
    static class BtnTextWatcher extends TextWatcherAdapter {

        final TaskDetailFragment fragment;
        private final ImageButton removeButton;

        /**
         * The fragment argument is stored but afterTextChanged only uses the remove button.
         */
        public BtnTextWatcher(TaskDetailFragment fragment, ImageButton removeButton) {
            this.fragment = fragment;
            this.removeButton = removeButton;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, updateDateViews setting the due text to null gives length 0 and
            // disables the due remove button, while a formatted date enables it.
            this.removeButton.setEnabled(s.length() > 0);
        }

    }

    /**
     * Dispatches clicks on the detail buttons.
     */
    static class DetailsButtonsListener implements OnClickListener {

        final TaskDetailFragment fragment;

        DetailsButtonsListener(TaskDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // One instance serves every detail button, remove button and the done checkbox; a
            // click on any other id does nothing.
            int id = v.getId();
            if (id == R.id.taskDueBtn) {
                fragment.showDatePickerDialog(v);
            } else if (id == R.id.taskRepetitionBtn) {
                fragment.showRepetitionDialog(v);
            } else if (id == R.id.taskReminderBtn) {
                fragment.showTimePickerDialog(v);
            } else if (id == R.id.taskDueBtnRemove) {
                fragment.removeDueClick(v);
            } else if (id == R.id.taskRepetitionBtnRemove) {
                fragment.removeRepetitionClick(v);
            } else if (id == R.id.taskReminderBtnRemove) {
                fragment.removeReminderClick(v);
            } else if (id == R.id.locatationReminderBtn) {
                fragment.locReminderClick(v);
            } else if (id == R.id.locationReminderBtnRemove) {
                fragment.removeLocReminderClick(v);
            } else if (id == R.id.createTaskCheckBoxDone) {
                fragment.checkBoxClick(v);
            }
        }

    }

    /**
     * Populates views from internal task object
     */
    private void bindTaskToView() {
        // The order matters: the watchers come off before the fields are refilled and go back on
        // only afterwards.
        Log.d(LOG_TAG, "Binding task to view " + this.task);
        // Without removing the watcher, setText(null) on the text field would fire
        // afterTextChanged and write an empty text and the stale note still in noteView into the
        // task before the new values are shown.
        textView.removeTextChangedListener(this.textWatcher);
        noteView.removeTextChangedListener(this.textWatcher);
        textView.setText(null);
        textView.append(Strings.nullToEmpty(this.task.getText()));
        noteView.setText(null);
        noteView.append(Strings.nullToEmpty(this.task.getNote()));
        textView.addTextChangedListener(this.textWatcher);
        noteView.addTextChangedListener(this.textWatcher);
        this.checkBoxDone.setChecked(this.task.isDone());
        // Setting this text also triggers the location BtnTextWatcher, which enables or disables
        // the location remove button.
        taskLocationBtn.setText(task.getAddressString());
        // The position comes from a fresh getTaskLists() call, so it matches the spinner only
        // while the adapter lists the stored lists in the same order with CREATE_NEW after them;
        // indexOf gives -1 when the task's list is not among them.
        int spinnerPosition = this.taskStorage.getTaskLists().indexOf(this.task.getTaskList());
        listSelectSpinner.setSelection(spinnerPosition);
        // Refreshes the due, reminder and repetition labels, which in turn update their remove
        // buttons.
        updateDateViews();
    }

    /**
     * Deletes through TaskManager and then clears the field, so the fragment no longer holds the
     * deleted task while the activity handles onTaskDeleted with the saved reference.
     */
    private void deleteTask() {
        this.taskManager.deleteTasks(task);
        Task t = this.task;
        this.task = null;
        this.callbacks.onTaskDeleted(t, this);
    }

    private void showTaskActionsDialog() {
        // Both conditions must hold: no dialog registered under the tag, and the activity's intent
        // carries the notification flag.
        if (this.getFragmentManager().findFragmentByTag(TASK_ACTION_DAILOG) == null
                && this.getActivity().getIntent()
                .getBooleanExtra("com.du.task.parcel.from.notification", false)) {
            // Broadcasts that the notification was dismissed, using the fragment's current task
            // copy.
            CommonBroadcasts.sendNotificationDismissed(this.getActivity(), task);
            Log.d(LOG_TAG, "TaskActionDialog not found, creating");
            // Removing the flag from the intent means later onResume calls skip the dialog, so it
            // appears once per launch from a notification.
            this.getActivity().getIntent().removeExtra("com.du.task.parcel.from.notification");
            // Posting to the layout's message queue defers showing the dialog until the view has
            // been attached and laid out.
            this.getView().findViewById(R.id.main_create_layout).post(new Runnable() {
                @Override
                public void run() {
                    // The dialog gets the task rebuilt from the activity intent, not this
                    // fragment's edited copy, along with a reference to this fragment.
                    TaskActionsDialog.newInstance(Task.fromIntent(getActivity().getIntent()),
                            TaskDetailFragment.this).show(getFragmentManager(), TASK_ACTION_DAILOG);
                }
            });
        }
    }

    /**
     * Each label is filled from the task or cleared, so calling this after any change to due,
     * reminder or repetition keeps the buttons and their remove buttons in step.
     */
    private void updateDateViews() {
        if (task.getDue() != null) {
            this.taskDueBtn.setText(Util.formatDate(this.getActivity(),
                    this.task.getDue()));
        } else {
            this.taskDueBtn.setText(null);
        }
        if (task.getReminder() != null) {
            this.taskReminderBtn.setText(Util.formatTime(this.getActivity(),
                    this.task.getReminder()));
        } else {
            this.taskReminderBtn.setText(null);
        }
        if (task.isRepeatable()) {
            // The readable text is built from the stored rule together with the due date.
            taskRepetitionBtn.setText(Repetition.fromRRule(
                    task.getRepRule(), task.getDue())
                    .toReadableString(this.getActivity()));
        } else {
            taskRepetitionBtn.setText(null);
        }

    }

    public void checkBoxClick(View view) {
        // Reads the checkbox after the click has already toggled it.
        this.task.setDone(this.checkBoxDone.isChecked());
    }

    public Task getTask() {
        return this.task;
    }

    public void locReminderClick(View view) {
        // When Google Play services are available, LocationActivity is launched with the task;
        // otherwise LocationFragment is shown as a dialog flagged with asDialog. Both receive the
        // current copy, including unsaved edits.
        if (DuApplication.haveGooglePlayServices(this.getActivity())) {
            Intent locActivity = new Intent(getActivity(), LocationActivity.class);
            locActivity.putExtra("com.du.task.parcel", this.task);
            startActivity(locActivity);
        } else {
            DialogFragment locationDialog = new LocationFragment();
            Bundle args = Util.addTaskArgument(this.task, locationDialog);
            args.putBoolean("asDialog", true);
            locationDialog.show(getFragmentManager(),
                    "com.du.locationFragmentRef");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The lookups below run only when the activity is being recreated.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Picker dialogs restored after recreation are dismissed.
            com.doomonafireball.betterpickers.calendardatepicker.b datePicker = (com.doomonafireball.betterpickers.calendardatepicker.b) this
                    .getFragmentManager().findFragmentByTag("DatePickerDialog");
            if (datePicker != null) {
                datePicker.dismiss();
            }
            // The same handling as above, applied to the fragment registered under the
            // TimePickerDialog tag.
            l timePicker = (l) this.getFragmentManager()
                    .findFragmentByTag("TimePickerDialog");
            if (timePicker != null) {
                timePicker.dismiss();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails immediately if the host activity does not implement Callbacks, instead of failing
        // later on the first cast or call.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity " + activity.getClass()
                            + " must implement fragment's callbacks."
            );
        }
        this.callbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Storage and manager are created here because onCreateView needs taskStorage and runs
        // after onCreate.
        taskStorage = StorageFactory.createStorage(this.getActivity());
        this.taskManager = new TaskManager(this.getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.details_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_detail, container,
                false);
        // The same listener is attached to every button and to the checkbox below.
        DetailsButtonsListener detailsButtonsListener = new DetailsButtonsListener(
                this);
        taskDueBtn = (Button) view.findViewById(R.id.taskDueBtn);
        taskDueBtnRemove = (ImageButton) view.findViewById(R.id.taskDueBtnRemove);
        // The remove buttons start disabled, and their BtnTextWatcher enables them once
        // bindTaskToView puts text into the paired button.
        taskDueBtnRemove.setEnabled(false);
        taskDueBtn.addTextChangedListener(new BtnTextWatcher(this, taskDueBtnRemove));
        taskDueBtn.setOnClickListener(detailsButtonsListener);
        taskRepetitionBtn = (Button) view.findViewById(R.id.taskRepetitionBtn);
        taskRepetitionBtnRemove = (ImageButton) view.findViewById(R.id.taskRepetitionBtnRemove);
        taskRepetitionBtn.setOnClickListener(detailsButtonsListener);
        taskRepetitionBtn.addTextChangedListener(new BtnTextWatcher(this, taskRepetitionBtnRemove));
        taskRepetitionBtnRemove.setOnClickListener(detailsButtonsListener);
        taskReminderBtn = (Button) view.findViewById(R.id.taskReminderBtn);
        taskReminderBtnRemove = (ImageButton) view.findViewById(R.id.taskReminderBtnRemove);
        taskReminderBtnRemove.setEnabled(false);
        taskReminderBtn.addTextChangedListener(new BtnTextWatcher(this, taskReminderBtnRemove));
        taskLocationBtn = (Button) view.findViewById(R.id.locatationReminderBtn);
        taskLocationBtnRemove = (ImageButton) view.findViewById(R.id.locationReminderBtnRemove);
        taskLocationBtnRemove.setEnabled(false);
        taskLocationBtn.addTextChangedListener(new BtnTextWatcher(this, taskLocationBtnRemove));
        taskDueBtnRemove.setOnClickListener(detailsButtonsListener);
        taskReminderBtn.setOnClickListener(detailsButtonsListener);
        taskReminderBtnRemove.setOnClickListener(detailsButtonsListener);
        taskLocationBtn.setOnClickListener(detailsButtonsListener);
        taskLocationBtnRemove.setOnClickListener(detailsButtonsListener);
        checkBoxDone = (CheckBox) view.findViewById(R.id.createTaskCheckBoxDone);
        checkBoxDone.setOnClickListener(detailsButtonsListener);
        // Created before either edit text is looked up, so both fields can share it.
        textWatcher = new TaskTextWatcher(this);
        textView = (EditText) view.findViewById(R.id.createTaskTextView);
        textView.addTextChangedListener(textWatcher);
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(LOG_TAG, "ACTION------- " + actionId);
                // Key events other than an Enter key-down are passed on unhandled; a null event,
                // as sent by an IME action button, always moves the focus.
                if (event != null && (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                // move focus to note field
                noteView.requestFocus();
                return true;
            }
        });
        noteView = (EditText) view.findViewById(R.id.taskNoteTextView);
        noteView.addTextChangedListener(textWatcher);
        listSelectSpinner = (Spinner) view.findViewById(R.id.listSelectSpinner);
        // The adapter holds every stored list followed by CREATE_NEW, the entry that
        // onItemSelected turns into the new-list dialog.
        List<TaskList> allTaskList = this.taskStorage.getTaskLists();
        ListsAdapter adapter = new ListsAdapter(this.getActivity(),
                R.layout.spinner_task_list_view,
                R.id.spinnerTaskListText,
                R.id.spinnerTaskListColor);
        adapter.setDropDownViewResource(R.layout.spinner_task_list_view);
        adapter.addAll(allTaskList);
        adapter.add(TaskList.CREATE_NEW);
        listSelectSpinner.setAdapter(adapter);
        boolean useSavedState = savedInstanceState == null;
        // Task.fromBundle reads either the arguments or the saved state; setTask below then copies
        // the task and fills the views.
        Task task = Task.fromBundle(useSavedState ? getArguments() : savedInstanceState);
        // The task comes from the saved state if there is one, otherwise from the arguments.
        Log.d(LOG_TAG, "onViewCreate() savedInstance: " + savedInstanceState);
        Log.d(LOG_TAG, "Got Task from bundle " + task);
        this.setTask(task);
        // The listener is attached only after setTask has chosen the task's list in the spinner.
        listSelectSpinner.setOnItemSelectedListener(this);
        return view;
    }

    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        // clear() resets every field, including the time, so the due date falls at midnight local
        // time on the chosen day.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        // monthOfYear is zero-based like Calendar.MONTH, so 0 means January and no adjustment is
        // needed.
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Log.d(LOG_TAG, "onDateSET!! " + cal.getTime());
        task.setDue(cal.getTime());
        // A repeating task has its repetition start moved to the new due date so the two stay
        // aligned.
        if (task.isRepeatable()) {
            this.task.setRepStart(task.getDue());
        }
        Log.d(LOG_TAG, "Set task due to " + this.task.getDue());
        this.updateDateViews();
    }

    @Override
    public void onDetach() {
        Log.d(LOG_TAG, "onDetach()");
        super.onDetach();
        // Callbacks are swapped for the no-op version and the task is dropped, so pending watchers
        // or dialogs reach neither the old activity nor a stale task.
        callbacks = dummyCallbacks;
        task = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Choosing CREATE_NEW opens a dialog instead of changing the task; any other entry becomes
        // the task's list at once.
        TaskList list = (TaskList) adapterView.getItemAtPosition(position);
        if (list.equals(TaskList.CREATE_NEW)) {
            // The tag check keeps repeated selections from stacking a second new-list dialog.
            if (this.getFragmentManager().findFragmentByTag("editListDialog") == null) {
                // ok, we create a new tasks list in-place
                TaskListDialog.newInstance(
                        TaskList.create(null),
                        new TaskListDialogCallback<TaskDetailActivity>() {

                            @Override
                            public void onTaskListDelete(TaskList list, TaskDetailActivity activity) {
                            }

                            @Override
                            public void onTaskListDialogCancel(TaskDetailActivity activity) {
                                // The callbacks look the fragment up through the activity instead
                                // of using this.
                                TaskDetailFragment fragment = activity.findDetailFragment();
                                int position = ((ListsAdapter) fragment.listSelectSpinner.getAdapter())
                                        .getPosition(fragment.task.getTaskList());
                                // On cancel the spinner goes back to the task's current list, so
                                // CREATE_NEW does not stay selected.
                                fragment.listSelectSpinner.setSelection(position);
                            }

                            @Override
                            public void onTaskListSave(TaskList list, TaskDetailActivity activity) {
                                // Nothing is stored or selected when the new name is null or
                                // empty.
                                if (!Strings.isNullOrEmpty(list.getName())) {
                                    TaskDetailFragment fragment = activity.findDetailFragment();
                                    fragment.taskStorage.putTaskList(list);
                                    ListsAdapter adapter = (ListsAdapter) fragment.listSelectSpinner
                                            .getAdapter();
                                    // ListsAdapter.add sorts, so the new list takes its place
                                    // among the stored lists, before CREATE_NEW.
                                    adapter.add(list);
                                    // create new position in spinner
                                    int position = adapter.getPosition(list);
                                    // Set the list selected to the added one
                                    fragment.listSelectSpinner.setSelection(position);
                                    // The task's list changes only after the list has been stored
                                    // and added to the adapter.
                                    fragment.task.setTaskList(list);
                                }
                            }

                        }).show(this.getFragmentManager(), "editListDialog");
            }
        } else {
            // Changes only the in-memory copy; it is persisted when the activity saves the task.
            this.task.setTaskList(list);
        }
    }

    public void onLocationSet(Task task, Address address) {
        // Rebinds every view from this fragment's own task field; the task and address arguments
        // are not read here.
        this.bindTaskToView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the delete item is handled here; any other item goes to the default handling.
        if (item.getItemId() == R.id.deleteTaskBtn) {
            deleteTask();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void onRepetition(Repetition result) {
        Log.d(LOG_TAG, "Set Repetion to task: " + result.toRRule());
        // Both the rule and the start date come from the chosen Repetition.
        this.task.setRepRule(result.toRRule());
        this.task.setRepStart(result.getStart());
        // A task without a due date gets the repetition start as its due date; an existing due
        // date is kept.
        if (task.getDue() == null) {
            task.setDue(result.getStart());
        }
        this.updateDateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "Resuming activity");
        this.showTaskActionsDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The edited copy is saved under the same key that TaskActionsDialog reads from its
        // arguments, and onCreateView reads it back from the saved state.
        outState.putParcelable("com.du.task.parcel", task);
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        // Starts from the current moment, so the reminder falls on today; for hour 9 and minute 30
        // it becomes 09:30:00 today, and milliseconds keep the current value.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        task.setReminder(cal.getTime());
        this.updateDateViews();
    }

    public void removeDueClick(View view) {
        // After clearing the due date, updateDateViews empties the label, which also disables the
        // due remove button.
        task.setDue(null);
        this.updateDateViews();
    }

    public void removeLocReminderClick(View view) {
        // The label is cleared directly because updateDateViews does not cover the location; the
        // empty text disables the location remove button.
        this.taskLocationBtn.setText(null);
        this.task.setAddress(null);
        this.task.setLocationRadius(0);
    }

    public void removeReminderClick(View view) {
        task.setReminder(null);
        this.updateDateViews();
    }

    public void removeRepetitionClick(View view) {
        // The rule and the start are cleared together, which leaves the task not repeatable.
        task.setRepRule(null);
        task.setRepStart(null);
        this.updateDateViews();
    }

    /**
     * Sets a task to displayed in this fragment
     */
    public void setTask(Task task) {
        // A null task is ignored and the previous task stays in place; otherwise the task is
        // copied, so edits do not touch the caller's object.
        if (task != null) {
            Log.d(LOG_TAG, "Task set " + task.toString());
            this.task = task.copy();
            this.bindTaskToView();
            // Focus goes to the text field before the keyboard is shown or hidden below.
            this.textView.requestFocus();
            // The keyboard opens when the task text is null or empty and is hidden otherwise.
            if (Strings.isNullOrEmpty(this.task.getText())) {
                Log.d(LOG_TAG, "Showing keyboard ------------- ");
                Util.showKeyboard(this.getActivity(), textView);
            } else {
                Util.hideKeyboard(this.getActivity(), textView);
            }
        }
    }

    public void showDatePickerDialog(View view) {
        // Uses the due date when one is set, otherwise today; the picker reports back through
        // onDateSet.
        Calendar calendar = Calendar.getInstance();
        // use the due date if set, otherwise today
        calendar.setTime(task.getDue() == null ? new Date() : task.getDue());
        new DatePickerAdapter(this.getActivity(), this.getFragmentManager(), this).show(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void showRepetitionDialog(View view) {
        Bundle args;
        // Hides the keyboard, then passes the task and a reference to this fragment to the dialog,
        // which calls onRepetition with its result.
        Util.hideKeyboard(this.getActivity(), view);
        DialogFragment dialog = RepetitionDialogFragment.newInstance();
        args = Util.addTaskArgument(task, dialog);
        this.getFragmentManager().putFragment(args, FRAGMENT_REF, TaskDetailFragment.this);
        dialog.show(this.getFragmentManager(), "RepetitionDialog");
    }

    public void showTimePickerDialog(View view) {
        boolean use24Hours = android.text.format.DateFormat
                .is24HourFormat(this.getActivity());
        // Uses the existing reminder's hour and minute when there is one, otherwise the current
        // time; the picker reports back through onTimeSet.
        Calendar cal = task.getReminderCal() == null ? Calendar.getInstance()
                : task.getReminderCal();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        new TimePickerAdapter(this.getActivity(), this.getFragmentManager(), this).show(hour, minute, use24Hours);
    }

    public void taskActionBtnCallClick(View view) {
        Log.d(null, "Call task action clicked");
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * A value of 0 marks the task done, and any other value snoozes it by that many minutes; the
     * change is then handed to the activity's onTaskSave.
     */
    public void taskActionBtnPostoneClick(View view, int minutes) {
        if (minutes == 0) {
            task.setDone(true);
        } else {
            Log.d(LOG_TAG, "Before snooze, parent fragment " + hashCode());
            task.snooze(minutes);
        }
        callbacks.onTaskSave(task, this);
    }

    public void taskActionBtnSmsClick(View view) {
        Log.d(null, "Sms task action clicked");
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * This dialog shown only when you click on notification
     */
    public static class TaskActionsDialog extends DialogFragment {

        static TaskActionsDialog newInstance(Task task, TaskDetailFragment aFragment) {
            // Stores the task in the arguments and registers a reference to the detail fragment,
            // which onCreateDialog reads back with getFragment.
            TaskActionsDialog dialog = new TaskActionsDialog();
            Bundle args = Util.addTaskArgument(task, dialog);
            aFragment.getFragmentManager().putFragment(args, TaskActionsListener.DETAIL_FRAGMENT_REF, aFragment);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The task shown here comes from the dialog's arguments, which newInstance filled from
            // the activity intent.
            Task task = getArguments().getParcelable("com.du.task.parcel");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_task_actions, null, false);
            // Title and custom view
            builder.setTitle(task.getText()).setView(view);
            // The fragment is looked up again through the FragmentManager; requireNonNull throws
            // at once if it cannot be found.
            TaskDetailFragment fragment = (TaskDetailFragment) getFragmentManager().getFragment(getArguments(),
                    TaskActionsListener.DETAIL_FRAGMENT_REF);
            TaskActionsListener listener = new TaskActionsListener(
                    Objects.requireNonNull(fragment), TaskActionsDialog.this
            );
            view.findViewById(R.id.task_action_btn_done).setOnClickListener(listener);
            // Now we configure listeners and buttons to snooze a task
            int[] totalSnoozed = Util.getTotalSnoozeMinutes(getActivity());
            Button btnSnooze15 = (Button) view
                    .findViewById(R.id.task_action_btn_snooze15);
            btnSnooze15.setText(getActivity().getString(R.string.postpone_for,
                    Util.formatSnoozeInt(this.getActivity(), totalSnoozed[0])));
            // The tag is an Integer here, which TaskActionsListener casts back when the button is
            // clicked.
            btnSnooze15.setTag(totalSnoozed[0]);
            btnSnooze15.setOnClickListener(listener);
            Button btnSnooze60 = (Button) view
                    .findViewById(R.id.task_action_btn_snooze60);
            btnSnooze60.setText(getActivity().getString(R.string.postpone_for,
                    Util.formatSnoozeInt(this.getActivity(), totalSnoozed[1])));
            btnSnooze60.setTag(totalSnoozed[1]);
            btnSnooze60.setOnClickListener(listener);
            return builder.create();
        }
    }

    /**
     * Sends the done and snooze clicks from TaskActionsDialog to the detail fragment and then
     * closes the dialog.
     */
    static class TaskActionsListener implements OnClickListener {

        static final String DETAIL_FRAGMENT_REF = "detailFragmentRef";
        final TaskDetailFragment fragment;
        private TaskActionsDialog dialog;

        public TaskActionsListener(TaskDetailFragment fragment,
                                   TaskActionsDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.task_action_btn_done) {
                // Done is sent as 0 minutes, which taskActionBtnPostoneClick treats as marking the
                // task done.
                fragment.taskActionBtnPostoneClick(view, 0);
            } else if (id == R.id.task_action_btn_snooze15) {
                // The minutes come from the tag that onCreateDialog set on this button.
                fragment.taskActionBtnPostoneClick(view,
                        (Integer) view.getTag());
            } else if (id == R.id.task_action_btn_snooze60) {
                fragment.taskActionBtnPostoneClick(view,
                        (Integer) view.getTag());
            }
            // The dialog is dismissed after any click, including ids that match none of the
            // buttons.
            dialog.dismiss();
        }
    }
}
