// Stand-in for the Tasks API model Task (google-api-services-tasks); copied in and out of the service with clone().
package com.google.b.b.a.a;

import com.google.api.client.util.DateTime;

public class a_2 implements Cloneable {
    private String id;
    private String title;
    private String notes;
    private String status;
    private DateTime due;
    private DateTime completed;
    private DateTime updated;

    public String b() {
        return id;
    }

    public a_2 setId(String id) {
        this.id = id;
        return this;
    }

    public String i() {
        return title;
    }

    public a_2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getNotes() {
        return notes;
    }

    public a_2 setNotes(String notes) {
        this.notes = notes;
        return this;
    }

    public String h() {
        return status;
    }

    public a_2 setStatus(String status) {
        this.status = status;
        return this;
    }

    public DateTime getDue() {
        return due;
    }

    public a_2 setDue(DateTime due) {
        this.due = due;
        return this;
    }

    public DateTime getCompleted() {
        return completed;
    }

    public a_2 setCompleted(DateTime completed) {
        this.completed = completed;
        return this;
    }

    public DateTime j() {
        return updated;
    }

    public a_2 setUpdated(DateTime updated) {
        this.updated = updated;
        return this;
    }

    @Override
    public a_2 clone() {
        // Object.clone() copies the fields shallowly, where the library's GenericJson clone copies
        // deeply; with only Strings and immutable DateTimes held, the copies behave alike.
        try {
            return (a_2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
