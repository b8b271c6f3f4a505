package com.du.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.du.android.core.model.TaskList;
import com.du.android.core.util.Util;

import java.util.Arrays;

/**
 * Edits name, colour and ordering of a task list, or deletes it; the callback gets the result with
 * the activity the dialog is attached to.
 */
public class TaskListDialog extends DialogFragment {

    public interface TaskListDialogCallback<A extends Activity> {
        void onTaskListSave(TaskList list, A activity);

        void onTaskListDelete(TaskList list, A activity);

        void onTaskListDialogCancel(A activity);
    }

    static final Integer[] COLORS = {0xff0ed252, 0xff33b5e5, 0xffaa66cc, 0xffffbb33, 0xffff4444,
            0xff99cc00, 0xff0099cc, 0xffff8800, 0xff888888};

    @SuppressWarnings("rawtypes")
    private TaskListDialogCallback callback;

    public static <A extends Activity> TaskListDialog newInstance(TaskList list, TaskListDialogCallback<A> callback) {
        TaskListDialog dialog = new TaskListDialog();
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        dialog.setArguments(args);
        dialog.callback = callback;
        dialog.setRetainInstance(true);
        return dialog;
    }

    /**
     * Retained across a rotation: keeps the dialog showing and the callback set.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onTaskListDialogCancel(getActivity());
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TaskList list = (TaskList) getArguments().getSerializable("list");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_task_list, null);
        final EditText name = (EditText) view.findViewById(R.id.taskListNameEdit);
        final Spinner color = (Spinner) view.findViewById(R.id.taskListColorSpinner);
        final Spinner ordering = (Spinner) view.findViewById(R.id.taskListOrderingSpinner);
        name.setText(list.getName());
        color.setAdapter(new ArrayAdapter<Integer>(getActivity(), 0, COLORS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View swatch = new View(getContext());
                swatch.setMinimumHeight(Util.getDpSize(getContext(), 40));
                swatch.setBackgroundColor(getItem(position));
                return swatch;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }
        });
        color.setSelection(Math.max(0, Arrays.asList(COLORS).indexOf(list.getColor())));
        ordering.setSelection(list.getOrdering().ordinal());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(list.getName() == null ? R.string.add_task_list : R.string.edit_task_list)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        list.setName(name.getText().toString().trim());
                        list.setColor(COLORS[color.getSelectedItemPosition()]);
                        list.setOrdering(TaskList.Ordering.values()[ordering.getSelectedItemPosition()]);
                        callback.onTaskListSave(list, getActivity());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTaskListDialogCancel(getActivity());
                    }
                });
        // A new list has no name yet; the default list can't be deleted.
        if (list.getName() != null && !list.isDefault()) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onTaskListDelete(list, getActivity());
                }
            });
        }
        return builder.create();
    }
}
