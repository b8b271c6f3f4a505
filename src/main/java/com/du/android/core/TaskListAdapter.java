/*
 * Feeds tasks to a RecyclerView from a sorted set whose order comes from the current TaskList's
 * comparator; a position is found by walking the set. Every change goes through updateTask, which
 * removes a task and adds it back so the set sorts it by its current fields. For the overview
 * list, a full refresh first rebuilds the section header entries, one per task group present. A
 * registered observer turns any removal into a full refresh. Binding sends each item to one of
 * four view strategies by its view type, and creating a holder inflates either a header or a card
 * with its icons already attached.
 */
package com.du.android.core;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.du.android.core.model.CalendarTask;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.model.TaskSection;
import com.du.android.core.util.Util;
import com.du.android.recyclerview.RecyclerViewAdapter;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import android.support.v7.widget.bt;
import android.support.v7.widget.co;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class TaskListAdapter extends RecyclerViewAdapter<Task, TaskListAdapter.ViewHolder> {
	private final static String LOG_TAG = "TaskListAdapter";
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Ordered by natural order until changeOrdering installs a list's comparator.
	 */
	private SortedSet<Task> items = new TreeSet<Task>();
	private TaskViewStrategy<Task> defaultStrategy;
	private TaskViewStrategy<CalendarTask> calendarTaskStrategy;
	private TaskViewStrategy.TaskSectionStrategy sectionTaskStrategy;
	private TaskViewStrategy.BirtdayTaskStrategy birthdayTaskStrategy;
	private Drawable alarmIcon, dueIcon, locIcon, repIcon, doneIcon;
	TaskList taskList;
	private int cardLayout;

	public TaskListAdapter(LayoutInflater inflater, Activity context) {
		this.inflater = inflater;
		this.context = context;
        setHasStableIds(true);
		defaultStrategy = new TaskViewStrategy.DefaultTaskStrategy(context);
		calendarTaskStrategy = new TaskViewStrategy.CalendarTaskStrategy(context);
		sectionTaskStrategy = new TaskViewStrategy.TaskSectionStrategy();
		birthdayTaskStrategy = new TaskViewStrategy.BirtdayTaskStrategy(context);
		// The five themed icons are all sized to a 16dp square once, here, and then shared by
		// every card.
		int iconSize = Util.getDpSize(context, 16);
		
		TypedArray icons = context.getTheme().obtainStyledAttributes(new int[] { 
				R.attr.reminderLightIcon, R.attr.calendarLightIcon, R.attr.locationLightIcon, 
				R.attr.repetitionLightIcon, R.attr.doneLightIcon});
		
		alarmIcon = icons.getDrawable(0);
		alarmIcon.setBounds(0, 0, iconSize, iconSize);
		
		dueIcon = icons.getDrawable(1);
		dueIcon.setBounds(0, 0, iconSize, iconSize);
		
		locIcon = icons.getDrawable(2);
		locIcon.setBounds(0, 0, iconSize, iconSize);
		
		repIcon = icons.getDrawable(3);
		repIcon.setBounds(0, 0, iconSize, iconSize);
		
		doneIcon = icons.getDrawable(4);
		doneIcon.setBounds(0, 0, iconSize, iconSize);
		
		icons.recycle();
		
		registerAdapterDataObserver(new bt() {

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				// Outside the overview list, removals keep the per-item animation; in it, the
				// section headers must be rebuilt as well.
				if (taskList != null && taskList.equals(TaskList.OVERVIEW)) {
					// We need to update the whole list
					notifyAllChanged();
				}
			}
		});
		
		if (DuApplication.getContext().getThemeId() == R.style.DuTheme_Dark) {
			cardLayout = R.layout.task_view_card_dark;
		} else {
			cardLayout = R.layout.task_view_card;
		}
	}

	/**
	 * Only the overview list has sections. The groups are collected after the old headers are
	 * removed, so they come only from real tasks, and the set's comparator decides where each new
	 * header lands.
	 */
	private void checkSections() {
		if (taskList != null && taskList.equals(TaskList.OVERVIEW)) {
			// Remove old sections and add one section per task group
			Iterables.removeIf(items, Predicates.instanceOf(TaskSection.class));
			Iterable<Task.TaskGroup> groups = FluentIterable
					.from(items)
					.transform(toTaskGroup())
					.toSet();
			for (Task.TaskGroup taskGroup : groups) {
				items.add(new TaskSection(taskGroup));
			}
		}		
	}

    /**
     * Iterables.get walks the set, so the cost grows with the position.
     */
    final Task get(int position) {
    	return Iterables.get(items, position);
    }
    
    private boolean isFirstInSection(int pos) {
    	// Position 0 is never counted as first in a section, even though it may follow no header.
    	return pos > 0 && getItem(pos - 1) instanceof TaskSection; 
    }

	private int sectionSizeIncludingSection(final Task.TaskGroup taskGroup) {
		return Iterables.size(Iterables.filter(items, new Predicate<Task>() {

			@Override
			public boolean apply(Task input) {
				// Groups are compared by identity, not equals.
				return input.taskGroup() == taskGroup;
			}
		}));
	}

	private static Function<Task, Task.TaskGroup> toTaskGroup() {
		return new Function<Task, Task.TaskGroup>() {

			@Override
			public Task.TaskGroup apply(Task input) {
				return input.taskGroup();
			}
		};
	}

	public void add(Task data) {
		updateTask(data, false);
	}

	/**
	 * The new ordering is applied to the existing items before the incoming tasks are inserted.
	 */
	public void addAll(Collection<? extends Task> tasks, TaskList latestList) {
		taskList = latestList;
		changeOrdering(latestList);
		for (Task t : tasks) {
			updateTask(t, false);
		}
	}


	public void changeOrdering(TaskList latestOrdering) {
		if (latestOrdering != null) {
			taskList = latestOrdering;
			// Items that the new comparator ranks as equal collapse into one, because a TreeSet
			// keeps only one of each.
			SortedSet<Task> updatedItems = new TreeSet<Task>(
					latestOrdering.getComparator());
			updatedItems.addAll(items);
			this.items = updatedItems;
		}
	}

	public void clear() {
		items.clear();
	}

	public Task getItem(int position) {
		return get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

    @Override
    public long getItemId(int position) {
        // Stable ids are enabled in the constructor, so each task's hashCode is its id; an
        // out-of-range position gets -1.
        if (position >= 0 && position < items.size()) {
            return getItem(position).hashCode();
        }

        return -1L;
    }

    @Override
    public int getItemViewType(int position) {
		return get(position).getViewType();
	}

	public List<Task> getItems() {
		return ImmutableList.copyOf(items);
	}

	public int getPosition(Task task) {
		// Counts the items ranked strictly before the task, so it also works for a task not in the
		// set. For example, with A < B < C, getPosition(C) is 2.
		return task == null ? -1 : items.headSet(task).size();
	}

	public List<Task> getSelectedItems() {
		return FluentIterable
				.from(getSelectedItemsPositions())
				.transform(new Function<Integer, Task>() {

					@Override
					public Task apply(Integer input) {
						return get(input);
					}
				})
				.toList();
	}

	public int getViewTypeCount() {
		return 4;
	}

	public boolean isEnabled(int position) {
		int viewType = getItemViewType(position);
		// Only default (0) and birthday (3) items are enabled; section (1) and calendar (2) items
		// are not.
		return viewType == 0 || viewType == 3;
	}
	
	public void notifyAllChanged() {
		checkSections();
        super.notifyDataSetChanged();
		Log.d(LOG_TAG, "DataSetChanged");
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
	    super.onBindViewHolder(holder, position);
		
		Task item = getItem(position);

		// The cases for types 1 and 2 cast the item, so a TaskSection must report type 1 and a
		// CalendarTask type 2. Any other type is left unbound.
		switch (item.getViewType()) {
		case 3:
			birthdayTaskStrategy.apply(item, taskList, holder);
			break;
		
		case 0:
			defaultStrategy.apply(item, taskList, holder);
			break;
			
		case 1:
			sectionTaskStrategy.apply((TaskSection)item, taskList, holder);
			break;
			
		case 2:
			calendarTaskStrategy.apply((CalendarTask)item, taskList, holder);
			break;
		}			
	}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;

        // Create a new view.
        if (viewType == 1) {
            final View viewHeader = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.task_view_header, parent, false);

            viewHolder = new ViewHolder(viewHeader);
            viewHolder.headerTextView = (TextView) viewHeader.findViewById(R.id.taskTextViewHeader);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(cardLayout, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(LOG_TAG, "CLICK IN ADAPTER");
                }
            });
            viewHolder = new ViewHolder(view);

            viewHolder.taskViewColor = view.findViewById(R.id.taskViewColorView);
            viewHolder.taskSeparator = view.findViewById(R.id.taskItemSectionSeparator);
            viewHolder.textView = (TextView) view.findViewById(R.id.taskTextView1);
            viewHolder.noteView = (TextView) view.findViewById(R.id.taskNoteView);
            viewHolder.taskTextDue = (TextView) view.findViewById(R.id.taskTextDue);
            viewHolder.taskTextDue.setCompoundDrawables(dueIcon, null, null, null);
            viewHolder.taskTextReminder = (TextView) view.findViewById(R.id.taskTextReminder);
            viewHolder.taskTextReminder.setCompoundDrawables(alarmIcon, null, null, null);
            viewHolder.taskTextLocation = (TextView) view.findViewById(R.id.taskTextLocation);
            viewHolder.taskTextLocation.setCompoundDrawables(locIcon, null, null, null);
            viewHolder.taskTextRepetition = (TextView) view.findViewById(R.id.taskTextRepetition);
            viewHolder.taskTextRepetition.setCompoundDrawables(repIcon, null, null, null);
            viewHolder.taskActionMarkerImageView = (ImageButton) view.findViewById(R.id.taskActionImageMarker);

            viewHolder.taskDoneTimestamp = (TextView) view.findViewById(R.id.doneTimestamp);
            viewHolder.taskDoneTimestamp.setCompoundDrawables(doneIcon, null, null, null);

        }

        return viewHolder;
    }

	public void remove(Task task, boolean notifyDataSetChanged) {
		// The position is taken from the comparator before removal. The removal itself scans by
		// equals, so it finds the stored entry even when the given instance's sort fields differ.
		final int position = getPosition(task);
		if (Iterables.removeIf(items, Predicates.equalTo(task))) {
            if (notifyDataSetChanged) {
                notifyItemRemoved(position);
            }
		}
	}

	/**
	 * No notification is sent, so the caller has to refresh the view afterwards.
	 */
	public void removeAll(List<Task> tasksToRemove) {
		for (Task task : tasksToRemove) {
			remove(task, false);
		}
	}

    @Override
    public void swapPositions(int from, int to) {
        // Positions are renumbered from 0 to match the moved order, and the moved task is put back
        // in so the set re-sorts it. For example, moving 0 to 2 in [A, B, C] gives [B, C, A] with
        // positions 0, 1 and 2.
        ArrayList<Task> list = Lists.newArrayList(items);
        Task task = list.remove(from);
        list.add(to, task);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setPosition(i);
            updateTask(task, false);
        }
    }

    public void updateTask(Task task, boolean notifyDataSetChanged) {
		if (task != null) {
			// Does not work to just replace, must remove first
			remove(task, false);
			items.add(task);			
            if (notifyDataSetChanged) {
                // Refresh sections and the whole list
                notifyAllChanged();
            }
		}		
	}

	/**
	 * Card holders get every view field set, while header holders get only headerTextView.
	 */
	static class ViewHolder extends co {

		public TextView headerTextView;
		public TextView textView;
		public TextView noteView;
		public TextView taskTextDue;
		public TextView taskTextReminder;
		public TextView taskTextLocation;
		public TextView taskTextRepetition;
		public TextView taskDoneTimestamp;
		public View taskSeparator;
	    public View taskViewColor;
		public ImageButton taskActionMarkerImageView;

	    public ViewHolder(View view) {
	        super(view);
	    }
	}

}
