/*
 * Checks that a Task with every field set survives JSON and Parcel round trips, and that copy()
 * gives an equal but separate object. fields() flattens a task into one string, so a single
 * comparison covers every field.
 */
package com.du.android.core.model;

import static org.junit.Assert.*;

import android.location.Address;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Locale;

/** Task's JSON and parcel round trips and copy. */
@RunWith(RobolectricTestRunner.class)
public class TaskSerializationTest {

    /**
     * Each field gets a non-default value, so any field lost in a round trip changes the fields()
     * string.
     */
    static Task full() {
        Task t = new Task("Paint fence", new Date(1900000000000L), true, TaskList.create("Home"));
        t.setNote("white");
        t.setReminder(new Date(1900000100000L));
        t.setAddress(new Address(Locale.US));
        t.getAddress().setAddressLine(0, "Main St 1");
        t.getAddress().setLatitude(52.5);
        t.getAddress().setLongitude(13.4);
        t.setLocationRadius(250);
        t.setGoogleTaskId("g1");
        t.setModifiedDate(1900000200000L);
        t.setPosition(3);
        t.setRepRule("FREQ=WEEKLY;INTERVAL=2");
        t.setRepStart(new Date(1900000300000L));
        return t;
    }

    /** Every field; dates to the second, as Gson writes them. */
    static String fields(Task t) {
        Address a = t.getAddress();
        return t.getId() + t.getText() + t.getNote() + s(t.getDue()) + s(t.getReminder()) + t.isDone()
                + s(t.getDoneDate()) + t.getTaskList().getId() + a.getAddressLine(0) + a.getLatitude() + a.getLongitude()
                + t.getLocationRadius() + t.getGoogleTaskId() + t.getModifiedDate() + t.getPosition() + t.getRepRule()
                + s(t.getRepStart());
    }

    static long s(Date date) {
        return date.getTime() / 1000;
    }

    @Test
    public void jsonKeepsEveryFieldAndTheListById() {
        Task t = full();
        String json = t.toJson();
        // JSON carries the task list only by its id, not by its name, so the restored list has a
        // null name.
        assertFalse(json.contains("Home"));
        Task back = Task.fromJson(json);
        assertEquals(fields(t), fields(back));
        assertNull(back.getTaskList().getName());
    }

    @Test
    public void parcelAndCopyKeepEveryFieldAndCopyIsIndependent() {
        Task t = full();
        Parcel parcel = Parcel.obtain();
        t.writeToParcel(parcel, 0);
        // Reading has to start from the beginning of the parcel just written.
        parcel.setDataPosition(0);
        Task back = Task.CREATOR.createFromParcel(parcel);
        // Unlike JSON, the parcel also carries the list's name.
        assertEquals(fields(t) + "Home", fields(back) + back.getTaskList().getName());
        Task copy = t.copy();
        String before = fields(t);
        assertEquals(before, fields(copy));
        // Changing the copy's text, due date, address and list must leave the original's fields
        // and list name as they were, so copy() cannot share these objects with the original.
        copy.setText("Other");
        copy.getDue().setTime(0);
        copy.getAddress().setAddressLine(0, "Elm St 2");
        copy.getTaskList().setName("Work");
        assertEquals(before + "Home", fields(t) + t.getTaskList().getName());
    }
}
