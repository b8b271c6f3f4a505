/*
 * Sorts tasks by group, placing each group's section header before its tasks, then within a group
 * by due date, reminder, text ignoring case, and finally id. A missing due or reminder date is
 * replaced by the latest possible date, so undated tasks sort last.
 */
package com.du.android.core.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.Comparator;
import java.util.Date;

public class TaskDefaultComparator implements Comparator<Task> {

    private static final Date maxDate = new Date(Long.MAX_VALUE);

    public int compare(Task lhs, Task rhs) {
        int res;
        if (rhs.equals(lhs)) {
            res = 0;
        } else {
            if (lhs instanceof TaskSection) {
                res = ((TaskSection) lhs).compareTo(rhs); //only group compare
            } else {
                res = lhs.taskGroup().compareTo(rhs.taskGroup());
                if (res == 0) {
                    // A section on the right with the same group must come first, so the task on
                    // the left sorts after it. This mirrors TaskSection.compareTo returning -1 in
                    // the opposite case.
                    if (rhs instanceof TaskSection) {
                        res = 1;
                    } else {
                        res = MoreObjects.firstNonNull(lhs.getDue(), maxDate).compareTo(MoreObjects.firstNonNull(rhs.getDue(), maxDate));
                        if (res == 0) {
                            res = MoreObjects.firstNonNull(lhs.getReminder(), maxDate).compareTo(MoreObjects.firstNonNull(rhs.getReminder(), maxDate));
                            if (res == 0) {
                                res = Strings.nullToEmpty(lhs.getText()).compareToIgnoreCase(Strings.nullToEmpty(rhs.getText()));
                                if (res == 0) {
                                    res = lhs.getId().compareTo(rhs.getId());
                                }
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

}
