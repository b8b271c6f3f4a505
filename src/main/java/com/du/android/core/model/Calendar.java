/*
 * Holds a calendar's id and display name; toString returns the name, so a plain list adapter of
 * these shows names.
 */
package com.du.android.core.model;

/**
 * A calendar of the device's calendar provider.
 */
public class Calendar {

    private String id;
    private String displayName;

    public Calendar(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return displayName;
    }

}
