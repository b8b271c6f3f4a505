/*
 * Extends the drawer's list adapter so each row also shows how many tasks belong to its list.
 * Counts come from a multimap that callers replace through setAllTasks. Until then it is an empty
 * ArrayListMultimap, so every row shows 0.
 */
package com.du.android.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

public class DrawerListsAdapter  extends ListsAdapter {
    private Multimap<TaskList, Task> tasksMap;
    private int taskCountResourceId;

    public DrawerListsAdapter(Context context, int resource, int textViewResourceId, int imageViewResourceId, int taskCountResourceId) {
        super(context, resource, textViewResourceId, imageViewResourceId);

        tasksMap = ArrayListMultimap.create();
        this.taskCountResourceId = taskCountResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = super.getView(position, convertView, parent);

        TextView countView = (TextView) listItem.findViewById(taskCountResourceId);

        TaskList list = getItem(position);

        // The number shown is the size of what tasksMap.get returns for this row's list.
        int taskCount = tasksMap.get(list).size();

        countView.setText(taskCount + "");

        return listItem;
    }

    /**
     * Keeps a reference to the given multimap, so later changes to it appear the next time a row
     * is bound; rows already drawn keep their old counts until then.
     */
    public void setAllTasks(Multimap<TaskList, Task> tasksMap) {
        this.tasksMap = tasksMap;
    }
}
