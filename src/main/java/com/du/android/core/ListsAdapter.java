/*
 * Feeds task lists to a pulldown and keeps them sorted by Util.TASKLIST_ORDERING after every kind
 * of add. Both the row view and the drop-down view get a color swatch painted from the list's own
 * color, in the view whose id is given to the constructor.
 */
package com.du.android.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.du.android.core.model.TaskList;
import com.du.android.core.util.Util;

import java.util.Collection;

/**
 * Class for adapting task lists shown on pulldown
 * 
 */
public class ListsAdapter extends ArrayAdapter<TaskList> {

  @SuppressWarnings("unused")
  private static final String LOG_TAG = "ListsAdapter";
  /**
   * Id of the swatch view inside each row; every row layout must contain it, or the color step
   * throws a NullPointerException.
   */
  private int listColorViewResourceId;

  /**
   * @param context
   * @param resource
   * @param textViewResourceId
   */
  public ListsAdapter(Context context, int resource, int textViewResourceId, int listColorressId) {
    super(context, resource, textViewResourceId);
    listColorViewResourceId = listColorressId;
  }

  /**
   * Sort the items to correct order
   */
  private void sort() {
    // Sorting after each insertion keeps the order correct whatever order items arrive in.
    super.sort(Util.TASKLIST_ORDERING);
  }

  @Override
  public void add(TaskList object) {
    // Removing first keeps a single entry per list, matched by TaskList equality; a list not yet
    // present is simply added.
    super.remove(object);
    super.add(object);
    sort();
  }

  @Override
  public void addAll(Collection<? extends TaskList> collection) {
    // One sort after the whole batch rather than one per item.
    super.addAll(collection);
    sort();
  }

  @Override
  public void addAll(TaskList ... items) {
    super.addAll(items);
    sort();
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // let the adapter handle setting up the row views
    View v = super.getDropDownView(position, convertView, parent);
    View colorView = v.findViewById(listColorViewResourceId);
    TaskList current = getItem(position);
    // Set on every call because recycled rows would otherwise keep the color of the item they last
    // showed.
    colorView.setBackgroundDrawable(new ColorDrawable(current.getColor()));
    return v;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // let the adapter handle setting up the row views
    View v = super.getView(position, convertView, parent);
    View colorView = v.findViewById(listColorViewResourceId);
    TaskList current = getItem(position);
    // The same coloring as the drop-down rows, applied to the collapsed view.
    colorView.setBackgroundDrawable(new ColorDrawable(current.getColor()));
    return v;
  }

}
