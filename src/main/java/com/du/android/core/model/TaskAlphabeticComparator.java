/*
 * Orders tasks by text ignoring case, with null text treated as empty, then by id, so distinct
 * tasks with equal text never compare as 0. Tasks that are equal give 0.
 */
package com.du.android.core.model;

import com.google.common.base.Strings;

import java.util.Comparator;

public class TaskAlphabeticComparator implements Comparator<Task> {

    public int compare(Task lhs, Task rhs) {
        int res;
        if (rhs.equals(lhs)) {
            res = 0;
        } else {
            res = Strings.nullToEmpty(lhs.getText()).compareToIgnoreCase(Strings.nullToEmpty(rhs.getText()));
            if (res == 0) {
                res = lhs.getId().compareTo(rhs.getId());
            }
        }
        return res;
    }

}
