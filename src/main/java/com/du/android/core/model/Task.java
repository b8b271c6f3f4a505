/*
 * Models one task (text, note, due date, reminder, done state, list, address with radius, sync id,
 * manual position and repetition rule) and converts it between forms. Those forms are a parcel,
 * used by copy and for intents and bundles, Gson JSON, and the sync object of type a_2. Identity
 * rests on the id alone, so a task and its copies are equal and share a hashCode. taskGroup places
 * a task into an overview section by its due date relative to today's midnight, and setDone keeps
 * doneDate in step with done.
 */
package com.du.android.core.model;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.du.android.core.DuApplication;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.util.Constants;
import com.du.android.core.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.DateTime;
import com.google.b.b.a.a.a_2;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

public class Task implements Parcelable, Comparable<Task> {

    /**
     * compareTo delegates to the default comparator, so sorting without an explicit comparator
     * uses that order.
     */
    public static final Comparator<Task> DEFAULT_COMPARATOR = new TaskDefaultComparator();
    public static final Comparator<Task> POSITION_COMPARATOR = new TaskPositionComparator();
    public static final Comparator<Task> ALPHABETIC_COMPARATOR = new TaskAlphabeticComparator();

    /**
     * Writes a task's list by its id only: every other TaskList field carries Exclude.
     */
    public static final Gson jsonSerializer = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy()).create();

    /**
     * Android uses this to rebuild a Task from a parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * Overview sections, in display order; toString gives the section title.
     */
    public enum TaskGroup {
        /**
         * Declared in display order, so ordinal order is the order of the sections.
         */
        OVERDUE("Overdue"), TODAY("Today"), TOMORROW("Tomorrow"), UPCOMING("Upcoming"), NO_DATE("No date");

        private final String title;

        TaskGroup(String title) {
            this.title = title;
        }

        public String toString() {
            return title;
        }
    }

    /**
     * Each new task gets a fresh random id; unparcelling always replaces it with the stored one,
     * and JSON replaces it when the JSON contains an id.
     */
    private String id = UUID.randomUUID().toString();
    private String text;
    private String note;
    private Date due;
    private Date reminder;
    private boolean done;
    private Date doneDate;
    private TaskList taskList;
    private Address address;
    /**
     * Compared by LocationChangedReceiver with a distance in metres.
     */
    private int locationRadius;
    private String googleTaskId;
    private long modifiedDate;
    private int position;
    private String repRule;
    private Date repStart;

    public Task() {
    }

    public Task(TaskList taskList) {
        this.taskList = taskList;
    }

    /**
     * Goes through setDone rather than a plain field write, so a task created as done gets
     * doneDate set to now.
     */
    public Task(String text, Date due, boolean done, TaskList taskList) {
        this(taskList);
        this.text = text;
        this.due = due;
        setDone(done);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Task(Parcel in) {
        // Must read in exactly the order writeToParcel writes; a change to one needs the same
        // change to the other.
        id = in.readString();
        text = in.readString();
        note = in.readString();
        due = (Date) in.readSerializable();
        reminder = (Date) in.readSerializable();
        done = in.readByte() != 0;
        doneDate = (Date) in.readSerializable();
        // The list travels as the JSON string written by writeToParcel, so the reader gets a
        // TaskList rebuilt from it rather than a shared instance.
        taskList = TaskList.fromJson(in.readString());
        // The Address class loader is passed so the address can be unparcelled.
        address = in.readParcelable(Address.class.getClassLoader());
        locationRadius = in.readInt();
        googleTaskId = in.readString();
        modifiedDate = in.readLong();
        position = in.readInt();
        repRule = in.readString();
        repStart = (Date) in.readSerializable();
    }

    public static Task fromJson(String json) {
        return jsonSerializer.fromJson(json, Task.class);
    }

    /**
     * Falls back to a new task in the default list when the intent carries no task.
     */
    public static Task fromIntent(Intent intent) {
        return orNew((Task) intent.getParcelableExtra(Constants.PARCEL_TASK_ID));
    }

    public static Task fromBundle(Bundle bundle) {
        // A null bundle is treated like a bundle without a task.
        return orNew(bundle == null ? null : (Task) bundle.getParcelable(Constants.PARCEL_TASK_ID));
    }

    /**
     * The fallback loads the default list from storage on every call.
     */
    private static Task orNew(Task task) {
        return task != null ? task
                : new Task(StorageFactory.createStorage(DuApplication.getContext()).getTaskList(TaskList.DEFAULT_LIST_ID));
    }

    /**
     * Overwrites the synced fields from gTask and leaves id, reminder, address, radius, position
     * and repetition untouched. done is true only when gTask.h() equals "completed", and doneDate
     * is copied directly instead of going through setDone.
     */
    public void fromGTask(a_2 gTask, TaskList list) {
        googleTaskId = gTask.b();
        text = gTask.i();
        note = gTask.getNotes();
        // Dates cross between the two forms as epoch milliseconds.
        due = gTask.getDue() == null ? null : new Date(gTask.getDue().getValue());
        done = "completed".equals(gTask.h());
        doneDate = gTask.getCompleted() == null ? null : new Date(gTask.getCompleted().getValue());
        taskList = list;
    }

    /**
     * Reverse of fromGTask: the status is "completed" or "needsAction", and a completion time is
     * sent only when the task is done and has a done date.
     */
    public a_2 toGTask() {
        return new a_2().setId(googleTaskId).setTitle(text).setNotes(note)
                .setStatus(done ? "completed" : "needsAction")
                .setDue(due == null ? null : new DateTime(due.getTime()))
                .setCompleted(done && doneDate != null ? new DateTime(doneDate.getTime()) : null);
    }

    public String toJson() {
        return jsonSerializer.toJson(this);
    }

    /**
     * A copy through a parcel, keeping the subclass and every field.
     */
    public Task copy() {
        // writeParcelable records the class name ahead of the fields; the position is then rewound
        // to 0 to read it back, and recycle returns the parcel to the pool.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(this, 0);
        parcel.setDataPosition(0);
        Task copy = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        return copy;
    }

    public int compareTo(Task another) {
        return DEFAULT_COMPARATOR.compare(this, another);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same runtime class and the same id, so a subclass instance never
        // equals a plain Task with that id.
        return o != null && o.getClass() == getClass() && Objects.equal(id, ((Task) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    public boolean isEmpty() {
        // True when both text and note are null or empty, whatever dates or list the task has.
        return Strings.isNullOrEmpty(text) && Strings.isNullOrEmpty(note);
    }

    public boolean isRepeatable() {
        // A task repeats whenever its rule is a non-empty string.
        return !Strings.isNullOrEmpty(repRule);
    }

    public TaskGroup taskGroup() {
        // No due date means NO_DATE. A due time before today's midnight is OVERDUE, so 23:00
        // yesterday is overdue. Otherwise Util decides today and then tomorrow, and everything
        // else is UPCOMING.
        Date date = getDue();
        if (date == null) {
            return TaskGroup.NO_DATE;
        }
        Date today = Util.todayMidnight().getTime();
        if (date.before(today)) {
            return TaskGroup.OVERDUE;
        } else if (Util.isSameDay(date, today)) {
            return TaskGroup.TODAY;
        } else if (Util.isTomorrow(date)) {
            return TaskGroup.TOMORROW;
        }
        return TaskGroup.UPCOMING;
    }

    /**
     * Plain tasks report view type 0.
     */
    public int getViewType() {
        return 0;
    }

    /**
     * A task without a list gets color 0.
     */
    public int getColor() {
        return taskList == null ? 0 : taskList.getColor();
    }

    public String getAddressString() {
        return Util.getAddressString(address);
    }

    public LatLng getGeoPoint() {
        // Null unless the address has both coordinates.
        return address == null || !address.hasLatitude() || !address.hasLongitude() ? null
                : new LatLng(address.getLatitude(), address.getLongitude());
    }

    public Calendar getReminderCal() {
        if (reminder == null) {
            return null;
        }
        // A new Calendar is built on every call, so callers may change it freely.
        Calendar cal = Calendar.getInstance();
        cal.setTime(reminder);
        return cal;
    }

    public String getShortDateRepresentation() {
        return Util.formatDateShort(getDue());
    }

    public String getTimeRepresentation(Context cxt) {
        return Util.formatTime(cxt, reminder);
    }

    /**
     * Moves the reminder to the given number of minutes from now.
     */
    public void snooze(int minutes) {
        // Counts from the current time, not from the old reminder. The long literal keeps minutes
        // * 60000 from overflowing int; for example, 10 puts the reminder 600000 ms ahead.
        reminder = new Date(System.currentTimeMillis() + minutes * 60000L);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDue() {
        return due;
    }

    public void setDue(Date due) {
        this.due = due;
    }

    public Date getReminder() {
        return reminder;
    }

    public void setReminder(Date reminder) {
        this.reminder = reminder;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * The done date is set when the task becomes done and cleared when it is reopened.
     */
    public void setDone(boolean done) {
        // doneDate changes only when the state flips or no date exists yet: calling setDone(true)
        // twice keeps the first date, and setDone(false) clears it.
        if (done != this.done || doneDate == null) {
            doneDate = done ? new Date() : null;
        }
        this.done = done;
    }

    public Date getDoneDate() {
        return doneDate;
    }

    public TaskList getTaskList() {
        return taskList;
    }

    public void setTaskList(TaskList taskList) {
        this.taskList = taskList;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public int getLocationRadius() {
        return locationRadius;
    }

    public void setLocationRadius(int locationRadius) {
        this.locationRadius = locationRadius;
    }

    public String getGoogleTaskId() {
        return googleTaskId;
    }

    public void setGoogleTaskId(String googleTaskId) {
        this.googleTaskId = googleTaskId;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getRepRule() {
        return repRule;
    }

    public void setRepRule(String repRule) {
        this.repRule = repRule;
    }

    public Date getRepStart() {
        return repStart;
    }

    public void setRepStart(Date repStart) {
        this.repStart = repStart;
    }

    /**
     * Null for a task without text.
     */
    public String toString() {
        return text;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor.
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(note);
        dest.writeSerializable(due);
        dest.writeSerializable(reminder);
        dest.writeByte((byte) (done ? 1 : 0));
        dest.writeSerializable(doneDate);
        // A task without a list is written as a null string.
        dest.writeString(taskList == null ? null : taskList.toJson());
        dest.writeParcelable(address, flags);
        dest.writeInt(locationRadius);
        dest.writeString(googleTaskId);
        dest.writeLong(modifiedDate);
        dest.writeInt(position);
        dest.writeString(repRule);
        dest.writeSerializable(repStart);
    }

}
