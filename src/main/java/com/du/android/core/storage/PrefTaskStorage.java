/*
 * Keeps tasks, task lists, birthday tasks and a short address history as JSON strings in four
 * separate Android shared-preference files, keyed by id except the history, which is one string
 * set. Reads parse every stored value, attach each task to its list (falling back to the
 * "@default" list), then filter with Guava predicates on done state, task group and due date.
 * Overview queries merge stored tasks with CalendarManager events and active birthdays, sort them
 * by the tasks' natural ordering and trim to a limit. Each write uses one Editor committed with
 * apply(), and task writes and deletes then send a widget refresh broadcast.
 */
package com.du.android.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Address;
import android.util.Log;

import com.du.android.core.CalendarManager;
import com.du.android.core.ContactsManager;
import com.du.android.core.broadcast.CommonBroadcasts;
import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.CalendarTask;
import com.du.android.core.model.Task;
import com.du.android.core.model.Task.TaskGroup;
import com.du.android.core.model.TaskList;
import com.du.android.core.util.Constants;
import com.du.android.core.util.Util;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.api.client.util.Lists;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the {@link TaskStorage} interface using plain android preferences.
 */
public class PrefTaskStorage implements TaskStorage {

    private static String LOG_TAG = "STORAGE";

    /**
     * Maximum number of addresses kept by addHistoryLocation and returned by getHistoryLocations.
     */
    private static int HISTORY_COUNT = 6;

    /**
     * Key of the single string set in locationSettings that holds every JSON-serialized Address.
     */
    private static final String LOCATION_HISTORY_SET = "LOCATION_HISTORY";

    private Context applicationContext;

    private SharedPreferences locationSettings;

    private SharedPreferences settings;

    private SharedPreferences listSettings;

    private SharedPreferences birthdaySettings;

    /**
     * Serializes and parses the Address history entries; tasks and lists use their own JSON
     * helpers.
     */
    private static Gson gson = new Gson();

    private CalendarManager calendarManager;

    private ContactsManager contactsManager;

    /**
     * The context is kept for the widget broadcasts; StorageFactory always passes the application
     * context here.
     */
    public PrefTaskStorage(final Context context) {
        this.applicationContext = context;
        locationSettings = context.getSharedPreferences("com.du.tasks.location.history.storage", 0); // private
        settings = context.getSharedPreferences("com.du.tasks.storage", 0); // private
        listSettings = context.getSharedPreferences("com.du.tasks.lists.storage", 0); // private
        birthdaySettings = context.getSharedPreferences("com.du.birthday.storage", 0); // private
        Log.d(null, "Created shared pref task storage " + settings.hashCode());
        calendarManager = new CalendarManager(context);
        contactsManager = new ContactsManager(context);
    }

    /**
     * Caps the history by dropping the first element in the copy's iteration order before adding.
     * For example, with 6 stored entries one is removed and the new one added, giving 6 again. If
     * the new JSON equals an existing entry, the set does not grow, so the size falls to 5.
     */
    @Override
    public void addHistoryLocation(final Address address) {
        Set<String> jsonItems = new LinkedHashSet<String>();
        jsonItems = locationSettings.getStringSet(LOCATION_HISTORY_SET, jsonItems);
        // work on a copy, the set returned by the preferences must not be modified
        jsonItems = Sets.newLinkedHashSet(jsonItems);
        // Remove elements if over count
        if (jsonItems.size() >= HISTORY_COUNT) {
            // Only one element is removed per call, so a set that is already over the limit
            // shrinks by at most one each time.
            String first = Iterables.getFirst(jsonItems, null);
            jsonItems.remove(first);
            Log.d(LOG_TAG, "Removing history location " + first);
        }
        Log.d(LOG_TAG, "Adding new history location " + address);
        // Add new element
        jsonItems.add(gson.toJson(address));

        // store result
        locationSettings.edit().putStringSet(LOCATION_HISTORY_SET, jsonItems).apply();
    }

    @Override
    public void deleteBirthdays() {
        birthdaySettings.edit().clear().apply();
    }

    @Override
    public void deleteTaskList(final TaskList list) {
        // delete the task list
        Editor shEdit = listSettings.edit();
        Log.d(LOG_TAG, "Deleting task list " + list);
        shEdit.remove(list.getId());

        shEdit.apply();
    }

    /**
     * Null tasks and tasks without an id are skipped. The broadcast is still sent when every
     * argument was skipped, as long as at least one was passed.
     */
    @Override
    public void deleteTasks(final Task... tasks) {
        Editor shEdit = settings.edit();
        for (Task task : tasks) {
            if (task == null || task.getId() == null) {
                continue;
            }
            Log.d(LOG_TAG, "Deleting task " + task.getText());
            shEdit.remove(task.getId());
        }
        shEdit.apply();
        // fire broadcast update operation
        if (tasks != null && tasks.length > 0) {
            CommonBroadcasts.sendRefreshWidgets(applicationContext);
        }
    }

    /**
     * getActiveTasks returns a fresh ArrayList, so calendar events within
     * Constants.CALENDAR_DAYS_LIMIT days and active birthdays can be appended to it directly.
     */
    private Collection<Task> getAllTasksForOverview() {
        List<Task> activeTasks = getActiveTasks(null, null);
        activeTasks.addAll(getCalendarTasks(Constants.CALENDAR_DAYS_LIMIT));
        activeTasks.addAll(getBirthdayTasks());
        return activeTasks;
    }

    /**
     * Matches the query as a case-insensitive substring of the text or the note. Tasks with null
     * or empty text never match, even when their note would. An empty query matches every task
     * that has text.
     */
    @Override
    public List<Task> findTasks(final String query) {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        List<Task> sortedList = FluentIterable
                .from(getAllTasksForOverview())
                .filter(new Predicate<Task>() {
                    @Override
                    public boolean apply(Task input) {
                        if (Strings.isNullOrEmpty(input.getText()))
                            return false;
                        boolean textMatch = input.getText().toLowerCase().contains(query.toLowerCase());
                        boolean contentMatch = Strings.nullToEmpty(input.getNote()).toLowerCase().contains(query.toLowerCase());
                        return textMatch || contentMatch;
                    }
                }).toSortedList(Ordering.natural());
        stopwatch.stop();
        Log.d(LOG_TAG,
                "find operation for query |" + query + "| took " + " ms:"
                        + stopwatch.elapsed(TimeUnit.MILLISECONDS));
        return sortedList;
    }

    /**
     * A null group accepts active tasks of every group; tasks without an address are dropped.
     */
    @Override
    public List<Task> getActiveLocationTasks(final TaskGroup filter) {
        Collection<Task> tasks = getActiveTasks(filter, null);
        return new ArrayList<Task>(Collections2.filter(tasks, new Predicate<Task>() {
            @Override
            public boolean apply(Task input) {
                return input.getAddress() != null;
            }
        }));
    }

    /**
     * With a null filter only the done flag counts; otherwise the task's group must also be the
     * same instance as the filter, compared with ==.
     */
    private Predicate<Task> activeTaskPredicate(final TaskGroup filter) {
        return new Predicate<Task>() {
            @Override
            public boolean apply(Task input) {
                if (filter == null) {// no filter
                    return !input.isDone();
                } else {
                    return !input.isDone() && input.taskGroup() == filter;
                }
            }
        };
    }

    /**
     * A null dueFilter disables the due check, so getActiveTasks(null, null) returns every
     * not-done stored task in a new mutable list.
     */
    @Override
    public List<Task> getActiveTasks(final TaskGroup filter, Date dueFilter) {
        Predicate<Task> final_filter = Predicates.and(activeTaskPredicate(filter),
                taskDuePredicate(dueFilter));
        List<Task> activeTasks = new ArrayList<Task>(Collections2.filter(getAllTasks(),
                final_filter));
        return activeTasks;
    }

    @Override
    public Multimap<TaskList, Task> getActiveTasksAsMap() {
        return toMultiMap(getActiveTasks(null, null));
    }

    /**
     * The task lists are loaded once per call and shared by every task. Each preference value is
     * cast to String before parsing.
     */
    @Override
    public List<Task> getAllTasks() {
        Map<String, ?> all = settings.getAll();
        List<TaskList> lists = getTaskLists();
        List<Task> tasks = new ArrayList<Task>();
        for (Object taskjson : all.values()) {
            Task deserializedTask = Task.fromJson((String) taskjson);
            loadTaskListIntoTask(deserializedTask, lists);
            tasks.add(deserializedTask);
        }
        return tasks;
    }

    private TaskList findTaskList(final Task task, final List<TaskList> lists) {
        return Iterables.find(lists,
                new Predicate<TaskList>() {
                    @Override
                    public boolean apply(TaskList input) {
                        // a task without a list matches none and falls back to the default list
                        if (task.getTaskList() == null)
                            return false;
                        else
                            return input.getId().equals(task.getTaskList().getId());
                    }
                }, getTaskList("@default"));
    }

    private void loadTaskListIntoTask(final Task deserializedTask,
                                      final List<TaskList> lists) {
        // find correct tasklist or default to regular tasks
        TaskList find = findTaskList(deserializedTask, lists);
        deserializedTask.setTaskList(find);
    }

    @Override
    public Multimap<TaskList, Task> getAllTasksAsMap() {
        return toMultiMap(getAllTasks());
    }

    /**
     * Birthdays come only from their own preference file. They are parsed as BirthdayTask, forced
     * into TaskList.BIRTHDAYS, and only the not-done ones are returned.
     */
    @Override
    public List<BirthdayTask> getBirthdayTasks() {
        Map<String, ?> all = birthdaySettings.getAll();
        List<BirthdayTask> tasks = Lists.newArrayList();
        for (Object taskjson : all.values()) {
            BirthdayTask deserializedTask = Task.jsonSerializer.fromJson((String) taskjson, BirthdayTask.class);
            deserializedTask.setTaskList(TaskList.BIRTHDAYS);
            tasks.add(deserializedTask);
        }
        Collection<BirthdayTask> activeTasks = Collections2.filter(tasks, activeTaskPredicate(null));
        return Lists.newArrayList(activeTasks);
    }

    @Override
    public List<CalendarTask> getCalendarTasks(int days) {
        List<CalendarTask> result = new ArrayList<CalendarTask>();
        for (List<CalendarTask> tasks : calendarManager.getEvents(days).values()) {
            result.addAll(tasks);
        }
        return result;
    }

    @Override
    public List<Task> getCompletedTasks() {
        Collection<Task> tasks = Collections2.filter(getAllTasks(), new Predicate<Task>() {

            @Override
            public boolean apply(Task input) {
                return input.isDone();
            }
        });
        return new ArrayList<Task>(tasks);
    }

    /**
     * Returns 00:00:00.001 today plus days−1 days. For example, days=3 gives 00:00:00.001 two days
     * from now. With the strict before() check in taskDuePredicate, tasks due any time through
     * tomorrow pass, plus tasks due exactly at midnight two days from now.
     */
    private Date calculateDateFilter(int days) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 1);
        instance.add(Calendar.DATE, days - 1);
        return instance.getTime();
    }

    /**
     * Entries come back in the stored set's iteration order. The output is capped at HISTORY_COUNT
     * even if more entries are stored.
     */
    @Override
    public List<Address> getHistoryLocations() {
        Set<String> result_set = locationSettings.getStringSet(LOCATION_HISTORY_SET,
                new HashSet<String>());
        List<Address> result_list = Lists.newArrayList();
        for (String addressjson : result_set) {
            result_list.add(gson.fromJson(addressjson, Address.class));
        }
        return Lists.newArrayList(Iterables.limit(result_list, HISTORY_COUNT));
    }


    @Override
    public Task getTask(final String taskId) {
        String jsonString = settings.getString(taskId, null);
        Task deserializedTask = Task.fromJson(jsonString);
        List<TaskList> lists = getTaskLists();
        loadTaskListIntoTask(deserializedTask, lists);
        return deserializedTask;
    }

    /**
     * Virtual lists take priority over a stored list with the same id; otherwise the JSON stored
     * under the id is parsed.
     */
    @Override
    public TaskList getTaskList(final String listId) {
        TaskList result = TaskList.VIRTUAL_LISTS.get(listId);
        if (result == null)
            result = TaskList.fromJson(listSettings.getString(listId, null));
        return result;
    }

    /**
     * Only stored lists are returned, not virtual ones, sorted by Util.TASKLIST_ORDERING.
     */
    @Override
    public List<TaskList> getTaskLists() {
        List<TaskList> standard = new ArrayList<TaskList>();
        Map<String, ?> all = listSettings.getAll();
        for (Object jsonValue : all.values()) {
            standard.add(TaskList.fromJson((String) jsonValue));
        }
        Collections.sort(standard, Util.TASKLIST_ORDERING);
        return standard;
    }

    /**
     * A null limit accepts every task. Otherwise the task needs a due date strictly before the
     * limit, so undated tasks are dropped.
     */
    private Predicate<Task> taskDuePredicate(final Date upperLimit) {
        return new Predicate<Task>() {
            @Override
            public boolean apply(Task input) {
                return upperLimit == null ||
                        (input.getDue() != null && input.getDue().before(upperLimit));
            }
        };
    }

    /**
     * days == 0 turns off the due filter for stored tasks and reads calendar events for
     * Constants.CALENDAR_DAYS_LIMIT days instead. A null filterId or the overview id merges
     * calendar events and birthdays; any other id returns stored tasks of that list only. For
     * example, with limit 5 and 8 merged items, the full sort picks the 5 first by natural
     * ordering, which are then sorted again.
     */
    @Override
    public List<Task> getUpcomingTasks(final String filterId, int days, int limit) {
        Date dueFilter = days == 0 ? null : calculateDateFilter(days);
        List<Task> activeTasks = getActiveTasks(null, dueFilter);
        ArrayList<Task> sortedList;
        if (filterId == null || Objects.equal(filterId, TaskList.OVERVIEW.getId())) {
            // this represents the overview list
            activeTasks.addAll(getCalendarTasks(days == 0 ? Constants.CALENDAR_DAYS_LIMIT : days));
            activeTasks.addAll(getBirthdayTasks());
            Collections.sort(activeTasks);
            sortedList = Lists
                    .newArrayList(FluentIterable.from(activeTasks).limit(limit).toList());
            Collections.sort(sortedList);
        } else {
            // This TaskList object is used as the multimap key to select the tasks of the
            // requested list.
            TaskList filterList = getTaskList(filterId);
            Collections.sort(activeTasks);
            // Tasks are sorted before indexing because Multimaps.index keeps input order within
            // each key, so limit() keeps the first tasks of that list.
            Multimap<TaskList, Task> taskMap = toMultiMap(activeTasks);
            sortedList = Lists.newArrayList(FluentIterable.from(taskMap.get(filterList))
                    .limit(limit).toList());
            Collections.sort(sortedList);
        }
        return sortedList;
    }

    /**
     * Builds Guava's immutable index keyed by each task's list. Guava rejects null keys, so every
     * task passed in must carry a list.
     */
    private Multimap<TaskList, Task> toMultiMap(List<Task> tasks) {
        return Multimaps.index(tasks, new Function<Task, TaskList>() {
            @Override
            public TaskList apply(Task input) {
                return input.getTaskList();
            }
        });
    }

    /**
     * Stamps the current time as the modified date and overwrites any stored list with the same
     * id.
     */
    @Override
    public void putTaskList(TaskList list) {
        list.setModifiedDate(System.currentTimeMillis());
        Editor shEdit = listSettings.edit();
        Log.d(LOG_TAG, "Saving task list " + list.getName());
        shEdit.putString(list.getId(), list.toJson());
        shEdit.apply();
    }

    @Override
    public void putTasks(final Collection<Task> arrayTask) {
        putTasks(Iterables.toArray(arrayTask, Task.class));
    }

    /**
     * Birthday tasks are written at once to the birthday file through saveBirthdays, with their
     * own apply. Other non-null tasks get a modified-date stamp and are stored under their id, and
     * any address is added to the history. The broadcast follows whenever the array is non-empty,
     * even if it held only birthdays or nulls.
     */
    @Override
    public void putTasks(final Task... tasks) {
        Editor shEdit = settings.edit();
        for (Task task : tasks) {
            if (task != null) {
                // when we encounter a birthday task here, we write it immediately to the
                // birthday storage!
                if (task instanceof BirthdayTask) {
                    saveBirthdays(Collections.singletonList((BirthdayTask) task));
                    continue;
                }
                task.setModifiedDate(System.currentTimeMillis());
                Log.d(LOG_TAG, "Saving task " + task.getText());
                shEdit.putString(task.getId(), task.toJson());
                if (task.getAddress() != null) {
                    // add to history
                    addHistoryLocation(task.getAddress());
                }
            }
        }
        shEdit.apply();
        // fire broadcast update operation
        if (tasks.length > 0) {
            CommonBroadcasts.sendRefreshWidgets(applicationContext);
        }
    }

    /**
     * Rewrites every stored task and list with cleared Google ids. Because putTasks is reused,
     * every modified date is refreshed and each task address is added to the location history
     * again.
     */
    @Override
    public void resetAllSyncIds() {
        Log.i(LOG_TAG, "Resetting Google sync state!!!");
        List<Task> tasks = getAllTasks();
        for (Task task : tasks) {
            task.setGoogleTaskId(null);
        }
        putTasks(tasks);
        for (TaskList list : getTaskLists()) {
            list.setGoogleId(null);
            putTaskList(list);
        }
    }

    /**
     * Overwrites entries by id and skips nulls; unlike putTasks it sends no widget broadcast.
     */
    @Override
    public void saveBirthdays(List<BirthdayTask> tasks) {
        Editor shEdit = birthdaySettings.edit();

        for (Task task : tasks) {
            if (task != null) {
                task.setModifiedDate(System.currentTimeMillis());
                shEdit.putString(task.getId(), task.toJson());
            }
        }
        shEdit.apply();
    }

}
