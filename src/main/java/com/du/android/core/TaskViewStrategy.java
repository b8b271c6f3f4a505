package com.du.android.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.CalendarTask;
import com.du.android.core.model.Repetition;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.model.TaskSection;
import com.du.android.core.util.Util;

/**
 * Fills a card of TaskListAdapter for one kind of item.
 */
public abstract class TaskViewStrategy<T extends Task> {

    public abstract void apply(T item, TaskList list, TaskListAdapter.ViewHolder holder);

    static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the action marker with the given icon; a click on it runs the action.
     */
    static void marker(TaskListAdapter.ViewHolder holder, int icon, View.OnClickListener action) {
        holder.taskActionMarkerImageView.setImageResource(icon);
        holder.taskActionMarkerImageView.setVisibility(View.VISIBLE);
        holder.taskActionMarkerImageView.setOnClickListener(action);
    }

    public static class DefaultTaskStrategy extends TaskViewStrategy<Task> {
        final Context context;

        public DefaultTaskStrategy(Context context) {
            this.context = context;
        }

        @Override
        public void apply(final Task item, TaskList list, TaskListAdapter.ViewHolder holder) {
            holder.textView.setText(item.getText());
            holder.textView.setPaintFlags(item.isDone()
                    ? holder.textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                    : holder.textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            show(holder.noteView, item.getNote());
            show(holder.taskTextDue, item.getShortDateRepresentation());
            show(holder.taskTextReminder, item.getTimeRepresentation(context));
            show(holder.taskTextLocation, item.getAddressString());
            show(holder.taskTextRepetition, item.isRepeatable()
                    ? Repetition.fromRRule(item.getRepRule(), item.getRepStart()).toReadableString(context) : null);
            show(holder.taskDoneTimestamp, Util.formatDate(context, item.getDoneDate()));
            holder.taskViewColor.setBackgroundColor(item.getColor());
            if (item.isDone()) {
                holder.taskActionMarkerImageView.setVisibility(View.GONE);
            } else {
                marker(holder, Util.getResourceIdByRef(context, R.attr.doneLightIcon), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TaskManager(context).markAsDone(item);
                    }
                });
            }
        }
    }

    public static class CalendarTaskStrategy extends TaskViewStrategy<CalendarTask> {
        private final DefaultTaskStrategy fields;

        public CalendarTaskStrategy(Context context) {
            fields = new DefaultTaskStrategy(context);
        }

        @Override
        public void apply(final CalendarTask item, TaskList list, TaskListAdapter.ViewHolder holder) {
            fields.apply(item, list, holder);
            show(holder.noteView, item.getCalendarTitle());
            marker(holder, Util.getResourceIdByRef(fields.context, R.attr.calendarLightIcon), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarManager.viewCalendarEventInCalendarApp(item, fields.context, false);
                }
            });
        }
    }

    public static class BirtdayTaskStrategy extends DefaultTaskStrategy {

        public BirtdayTaskStrategy(Context context) {
            super(context);
        }

        @Override
        public void apply(final Task item, TaskList list, TaskListAdapter.ViewHolder holder) {
            super.apply(item, list, holder);
            marker(holder, DuApplication.getContext().getThemeId() == R.style.DuTheme_Dark ? R.drawable.ic_action_bd : R.drawable.ic_action_bd_light, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BirthdayDialog.newInstance((BirthdayTask) item).show(((Activity) context).getFragmentManager(), "birthdayDialog");
                }
            });
        }
    }

    public static class TaskSectionStrategy extends TaskViewStrategy<TaskSection> {

        @Override
        public void apply(TaskSection item, TaskList list, TaskListAdapter.ViewHolder holder) {
            holder.headerTextView.setText(item.taskGroup().toString());
        }
    }
}
