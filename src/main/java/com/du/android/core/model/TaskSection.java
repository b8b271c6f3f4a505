/*
 * Acts as a header row for a task group in sorted task lists and shows as view type 1. It compares
 * by group, and against an ordinary task of the same group it returns -1, so the header sorts
 * before that group's tasks. Two sections are equal when they share the same group.
 */
package com.du.android.core.model;

public class TaskSection extends Task implements Comparable<Task> {

    private Task.TaskGroup group;

    public TaskSection(Task.TaskGroup group) {
        this.group = group;
    }

    public int compareTo(Task another) {
        int res = taskGroup().compareTo(another.taskGroup());
        if (!(another instanceof TaskSection) && res == 0) {
            res = -1;
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        boolean res;
        if (this == o) {
            res = true;
        } else if (!(o instanceof TaskSection)) {
            res = false;
        } else {
            res = this.group == ((TaskSection) o).taskGroup();
        }
        return res;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int hashCode() {
        return ((super.hashCode() * 31) + (this.group != null ? this.group.hashCode() : 0));
    }

    @Override
    public Task.TaskGroup taskGroup() {
        return this.group;
    }

    public String toString() {
        return "Section " + this.group;
    }

}
