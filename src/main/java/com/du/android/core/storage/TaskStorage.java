package com.du.android.core.storage;

import android.location.Address;

import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.CalendarTask;
import com.du.android.core.model.Task;
import com.du.android.core.model.Task.TaskGroup;
import com.du.android.core.model.TaskList;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface TaskStorage {

    /**
     * adds the address to the location history
     */
    public void addHistoryLocation(Address address);

    /**
     * will delete all birthdays
     */
    public void deleteBirthdays();

    /**
     * delete the given task list
     *
     * @param list to delete
     */
    public void deleteTaskList(TaskList list);

    /**
     * @param tasks tasks to delete or empty
     */
    public void deleteTasks(Task... tasks);

    /**
     * finds a task with matching title or note
     */
    public List<Task> findTasks(String searchString);

    /**
     * @param filter to apply for the list
     * @return list of all active tasks {@link Task#isDone()} that have an address set.
     */
    public List<Task> getActiveLocationTasks(TaskGroup filter);

    /**
     * @param filter to apply for the list
     * @return list of all active tasks {@link Task#isDone()}
     */
    public List<Task> getActiveTasks(TaskGroup filter, Date filterDate);

    /**
     * @return a multimap that holds all active tasks per tasklist
     */
    public Multimap<TaskList, Task> getActiveTasksAsMap();

    /**
     * @return list of all stored tasks
     */
    public List<Task> getAllTasks();

    /**
     * @return a multimap holding all tasks per list
     */
    public Multimap<TaskList, Task> getAllTasksAsMap();

    /**
     * @return all birthday tasks
     */
    public List<BirthdayTask> getBirthdayTasks();

    /**
     * @return calendar tasks for the given number of days
     */
    public List<CalendarTask> getCalendarTasks(int days);

    /**
     * @return list of all completed tasks {@link Task#isDone()}
     */
    public List<Task> getCompletedTasks();

    /**
     * @return history of locations
     */
    public List<Address> getHistoryLocations();

    /**
     * @return the task for a id
     */
    public Task getTask(String taskId);

    /**
     * @return the given task list for id
     */
    public TaskList getTaskList(String id);

    /**
     * @return all registered task lists
     */
    public List<TaskList> getTaskLists();

    /**
     * @return sorted list of upcoming tasks
     */
    public List<Task> getUpcomingTasks(String listselectorId, int days, int limit);

    /**
     * store the given tasklist in permanent storage
     */
    public void putTaskList(TaskList taskList);

    /**
     * add the collection of tasks to permanent storage
     */
    public void putTasks(Collection<Task> arrayTask);

    /**
     * add the data to permanent storage
     */
    public void putTasks(Task... tasks);

    /**
     * resets all ids for the google sync
     */
    public void resetAllSyncIds();

    /**
     * store the birthdays in permanent storage
     */
    public void saveBirthdays(List<BirthdayTask> newborn);
}
