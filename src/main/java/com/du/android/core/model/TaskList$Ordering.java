package com.du.android.core.model;

/**
 * Chooses the comparator in TaskList.getComparator; DEFAULT is also the fallback there.
 */
public enum TaskList$Ordering {
    DEFAULT,
    POSITION,
    ALPHABETIC
}
