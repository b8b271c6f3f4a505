/*
 * Orders tasks by ascending position, then by modification time with the newest first because the
 * arguments are swapped, then by text ignoring case with null as empty, then by id. Equal tasks
 * compare as 0.
 */
package com.du.android.core.model;

import com.google.common.base.Strings;
import com.google.common.primitives.Longs;

import java.util.Comparator;

public class TaskPositionComparator implements Comparator<Task> {

    public int compare(Task lhs, Task rhs) {
        int res;
        if (rhs.equals(lhs)) {
            res = 0;
        } else {
            res = lhs.getPosition() - rhs.getPosition();
            if (res == 0) {
                res = Longs.compare(rhs.getModifiedDate(), lhs.getModifiedDate());
                if (res == 0) {
                    res = Strings.nullToEmpty(lhs.getText()).compareToIgnoreCase(Strings.nullToEmpty(rhs.getText()));
                    if (res == 0) {
                        res = lhs.getId().compareTo(rhs.getId());
                    }
                }
            }
        }
        return res;
    }

}
