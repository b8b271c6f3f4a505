/*
 * Turns a contact into a task in the birthdays list whose due date is the contact's birthday in
 * the current year. It also sets a reminder that day at 11 o'clock and text built from the name
 * and age. Parcelling writes the base task fields first and the contact after them, and reading
 * follows the same order.
 */
package com.du.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;

import java.util.Calendar;

public class BirthdayTask extends Task {

    public static final Parcelable.Creator<BirthdayTask> CREATOR = new Parcelable.Creator<BirthdayTask>() {
        public BirthdayTask createFromParcel(Parcel in) {
            return new BirthdayTask(in);
        }

        public BirthdayTask[] newArray(int size) {
            return new BirthdayTask[size];
        }
    };

    private Contact contact;

    public BirthdayTask() {
    }

    /**
     * The contact must be read after super(in) has consumed the base fields, matching the order in
     * writeToParcel.
     */
    BirthdayTask(Parcel in) {
        super(in);
        this.contact = (Contact) in.readParcelable(getClass().getClassLoader());
    }

    public BirthdayTask(Contact contact) {
        super(TaskList.BIRTHDAYS);
        this.contact = contact;
        // Each getTime() returns a new Date, so moving the hour to 11 afterwards changes only the
        // reminder, not the due date. Minutes and seconds stay those of the stored birthday.
        Calendar cal = birthdayCalendar();
        setDue(cal.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 11);
        setReminder(cal.getTime());
        setText(contact.getName() + " turns " + contact.getAge());
        setId(contact.getId());
    }

    /**
     * Keeps the month, day and time of the birthday but puts it in the current year, even if that
     * day has already passed. A birthday on the 5th of June in any past year gives the 5th of June
     * this year.
     */
    private Calendar birthdayCalendar() {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        cal.setTime(contact.getBirthday());
        cal.set(Calendar.YEAR, currentYear);
        return cal;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof BirthdayTask && Objects.equal(hashCode(), o.hashCode());
    }

    public Contact getContact() {
        return this.contact;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.contact, flags);
    }

}
